/*
 * Concrete drawable resource whose recycle does nothing; create turns a null drawable into a null
 * resource instead of throwing.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

final class SimpleDrawableResource extends DrawableResource<Drawable> {
    private SimpleDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Nullable
    static Resource<Drawable> create(@Nullable Drawable drawable) {
        if(drawable != null)return new SimpleDrawableResource(drawable);
        return null;
    }

    // four bytes per pixel, never less than 1
    @Override
    public int getSize() {
        // A 100×50 drawable gives 20000; with no intrinsic size both sides are -1 and the product
        // is 4, while one -1 with a width of 50 gives -200, which is clamped to 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public void recycle() {

    }
}
