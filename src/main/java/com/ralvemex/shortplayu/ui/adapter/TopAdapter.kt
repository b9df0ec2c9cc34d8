/*
 * Shows a ranked list of videos; each row carries a 1-based rank badge, a view count, a title, a
 * tag line and a cover image. onCreateViewHolder stores the parent's context, and onBindViewHolder
 * later passes it to ImageLoader, so binding relies on a holder having been created first. Row
 * taps report the bound position to the listener from setOnItemClickListener.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import image.ImageLoader

class TopAdapter(private val items: List<VedioBean>?) : RecyclerView.Adapter<TopAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootLayout: LinearLayout = view.findViewById(R.id.rlTopItemRoot)
        private val coverImage: ImageView = view.findViewById(R.id.ivTopItem)
        private val labelView: TextView = view.findViewById(R.id.tvTopItemLable)
        private val countView: TextView = view.findViewById(R.id.tvTopItemCount)
        private val titleView: TextView = view.findViewById(R.id.tvTopItemTitle)
        private val textView: TextView = view.findViewById(R.id.tvTopItemText)

        fun getCoverImage(): ImageView {
            return coverImage
        }

        fun getRootLayout(): LinearLayout {
            return rootLayout
        }

        fun getCountView(): TextView {
            return countView
        }

        fun getLabelView(): TextView {
            return labelView
        }

        fun getTitleView(): TextView {
            return titleView
        }

        fun getTextView(): TextView {
            return textView
        }
    }

    /**
     * Assigned in onCreateViewHolder; RecyclerView creates a holder before binding it, so it is
     * set by the time any row is bound.
     */
    lateinit var context:Context
    /**
     * Has no default value: a tap before setOnItemClickListener is called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOnItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry skips the text and image binding, but the badge background and click
        // handler below are still set.
        val item = items?.get(position)
        item?.let {
            // The rank is 1-based: position 0 shows 1 and position 9 shows 10.
            holder.getLabelView().text = (position + 1).toString()
            holder.getCountView().text = it.showNum
            holder.getTitleView().text = "${it.title}"
            // Each tag is followed by a space, e.g. tags ["A", "B"] give "A B ". With no tags,
            // this view's text is cleared.
            if (it.orderTags != null && it.orderTags.size > 0) {
                val sb = StringBuilder()
                var length = it.orderTags.size
                for (i in 0 until length) {
                    sb.append("${it.orderTags[i]} ")
                }
                holder.getTextView().text = "${sb}"
            } else {
                holder.getTextView().text = ""
            }
            ImageLoader.load(context, item.coverImage, holder.getCoverImage())
        }
        // 根据位置的不同设置标签的背景
        when (position) {
            // Positions 0, 1 and 2 each get their own badge background, and every later position
            // shares one.
            0 -> holder.getLabelView().setBackgroundResource(R.mipmap.y43)
            1 -> holder.getLabelView().setBackgroundResource(R.mipmap.y42)
            2 -> holder.getLabelView().setBackgroundResource(R.mipmap.y41)
            else -> holder.getLabelView().setBackgroundResource(R.mipmap.y4)
        }

        // The position is captured at bind time, and that value is what the listener receives.
        holder.getRootLayout().setOnClickListener { mOnItemClickListener.onItemClick(position) }
        holder.itemView.tag = position
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_rv_top, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null list gives zero rows, so onBindViewHolder never runs for it.
     */
    override fun getItemCount() = items?.size ?: 0
}
