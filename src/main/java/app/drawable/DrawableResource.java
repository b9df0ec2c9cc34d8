/*
 * Holds one non-null drawable as a Glide resource and leaves size, class and recycling to
 * subclasses. get hands each caller a new drawable built from the shared constant state, so bounds
 * or alpha set by one user don't carry over to another. A drawable with no constant state is
 * returned as the same instance every time. initialize prepares the backing bitmap of a bitmap or
 * GIF drawable before its first draw.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>,Initializable{
    protected final T drawable;

    public DrawableResource(T drawable) {
        this.drawable = (T) Preconditions.checkNotNull(drawable);
    }

    @NonNull
    @Override
    public final T get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        if(constantState == null) {
            return drawable;
        }else {
            return (T) constantState.newDrawable();
        }
    }

    @Override
    public void initialize() {
        Bitmap bitmap;
        if(drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }else if(drawable instanceof GifDrawable) {
            bitmap = ((GifDrawable) drawable).getFirstFrame();
        }else {
            return;
        }
        bitmap.prepareToDraw();
    }
}
