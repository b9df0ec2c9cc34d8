/*
 * Binds recommended videos for VIP members: each row gets a title, a description, a completion
 * state and a rounded cover image. A tap on the row's item view sends that view and the bound
 * VedioBean to OnCustomChildClickListener, if one is set.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VedioBean
import image.ImageLoader

class VipEnjoyAdapter: BaseQuickAdapter<VedioBean, BaseViewHolder>(R.layout.item_vip_enjoy) {
    
    private var listener:OnCustomChildClickListener?=null
    override fun convert(holder: BaseViewHolder, item: VedioBean) {
        holder.getView<TextView>(R.id.title_tv).text = item.title
        holder.getView<TextView>(R.id.info_tv).text = item.vedioDesc
        // A completeStatus of 0 reads "已完结" (finished); any other value reads "更新中" (updating).
        holder.getView<TextView>(R.id.complete_tv).text =
            if (item.completeStatus == 0) "已完结" else "更新中"
        val coverImage = item.coverImage
        // Loads the cover into image_iv with a corner radius argument of 12.
        ImageLoader.loadRounded(context, coverImage, holder.getView(R.id.image_iv), 12)
        holder.getView<View>(R.id.item).setOnClickListener{
             // The item is captured when the row is bound, so the listener receives the video
             // shown at that moment.
             onItemChildClick(this,item,it)
        }
    }

    private fun onItemChildClick(vipEnjoyAdapter: VipEnjoyAdapter, item: VedioBean, view: View) {
        // Does nothing if no listener has been set.
        listener?.onCustomChildClick(view,item)
    }

    fun setOnCustomChildClickListener(onCustomChildClickListener: OnCustomChildClickListener){
        listener=onCustomChildClickListener
    }
    
    interface OnCustomChildClickListener{
        fun onCustomChildClick(view:View,item:VedioBean)
    }
}
