package app.file;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import e1.e_2;
import e1.f_2;

import java.io.File;

/**
 * Wraps the file unchanged and ignores width, height and options; b accepts every file.
 */
public class FileResourceDecoder implements f_2<File, File> {
    @Override
    public Resource<File> a(@NonNull File source, int width, int height, @NonNull e_2 options) {
        return new FileResource(source);
    }

    @Override
    public boolean b(@NonNull File source, @NonNull e_2 options) {
        return true;
    }
}
