/*
 * Both calls pass the model straight to Glide, bound to the given context. loadRounded
 * center-crops first and then rounds the corners by radius pixels, so the rounding applies to the
 * cropped image that fills the view.
 */
package image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** Loads a picture (URL, file or resource id) into an ImageView through Glide. */
object ImageLoader {
    fun load(context: Context, model: Any?, view: ImageView) {
        Glide.with(context).load(model).into(view)
    }

    fun loadRounded(context: Context, model: Any?, view: ImageView, radius: Int) {
        Glide.with(context).load(model).transform(CenterCrop(), RoundedCorners(radius)).into(view)
    }
}
