package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import e1.e_2;
import e1.f_2;

/**
 * Wraps the source drawable unchanged and ignores width, height and options; b returns true for
 * every source.
 */
public class DrawableDecoder implements f_2<Drawable, Drawable> {

    @Nullable
    @Override
    public Resource<Drawable> a(@NonNull Drawable source, int width, int height, @NonNull e_2 options) {
        return SimpleDrawableResource.create(source);
    }

    @Override
    public boolean b(@NonNull Drawable source, @NonNull e_2 options) {
        return true;
    }
}
