/*
 * Binds followed dramas into a list with title and cover, and keeps each check mark on the item
 * itself (isChecked), so the selection survives scrolling and rebinding. setEditMode and checkAll
 * change every item and redraw the whole list, while a tap on a mark flips that one item and
 * redraws only its row.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import image.ImageLoader

/** The followed dramas; in edit mode each shows a check mark that toggles it. */
class FollowAdapter(private val activity: Activity) : BaseQuickAdapter<VedioBean, BaseViewHolder>(R.layout.item_follow) {
    private var editMode = false

    override fun convert(holder: BaseViewHolder, item: VedioBean) {
        holder.setText(R.id.title_tv, item.title)
        ImageLoader.load(activity, item.coverImage, holder.getView(R.id.image_iv))
        val check = holder.getView<ImageView>(R.id.cb)
        // Outside edit mode the mark is hidden, but its image still follows isChecked.
        check.visibility = if (editMode) View.VISIBLE else View.GONE
        check.setImageResource(if (item.isChecked) R.mipmap.ic_cb_selected else R.mipmap.ic_cb_unselected)
        check.setOnClickListener {
            item.isChecked = !item.isChecked
            // adapterPosition is read at click time, so the redrawn row is where the holder is
            // now, not where it was bound.
            notifyItemChanged(holder.adapterPosition)
        }
    }

    /** Leaving edit mode unchecks every drama. */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        if (!editMode) data.forEach { it.isChecked = false }
        notifyDataSetChanged()
    }

    fun isEditMode() = editMode

    /** Checks every drama. */
    fun checkAll() {
        data.forEach { it.isChecked = true }
        notifyDataSetChanged()
    }
}
