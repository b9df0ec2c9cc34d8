/*
 * Lists VIP purchase plans and draws a highlighted background on the selected plan. When the
 * adapter is built, the selection starts on the first plan whose activityType is 1, or on 0 if
 * there is none. Each bind fills in the label, title, price and top title, and attaches a click
 * handler. A click reports the bound position to OnVipItemClickListener and then redraws every
 * row, so each background reflects selectedPosition again.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.VipBean
import com.ralvemex.shortplayu.utils.ScreenUtils
import com.ralvemex.shortplayu.utils.SpanUtils

class VipAdapter(private val vipList: List<VipBean.ListBean>) :
    RecyclerView.Adapter<VipAdapter.ViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder; it is not usable before the first view holder
     * is created.
     */
    lateinit var context: Context

    /**
     * Must be attached through attachOnItemClickListener before any row is tapped, or the click
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mOnItemClickListener: OnVipItemClickListener
    /**
     * Index of the highlighted plan, read on every bind to choose the row background.
     */
    var selectedPosition = 0
    init {
        if (vipList.isNotEmpty()) {
            // Picks the first match only: with activityType values [0, 1, 1] the selection is 1;
            // an empty list leaves it at 0 with no rows.
            for (i in vipList.indices) {
                if (vipList[i].activityType == 1) {
                    selectedPosition=i
                    break
                }
            }
        }
    }

    interface OnVipItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_rv_vip, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val vipModel = vipList[position]
        val labelStr: String
        // A nonzero trial labels the plan "限时特惠" (limited-time offer); otherwise it is labelled
        // "热门" (popular).
        if (vipModel.trial != 0) { // 限时特惠标签
            holder.labelView.setPadding(0, 0, 0, 0)
            labelStr = "限时特惠"
        } else {
            holder.labelView.setPadding(0, 0, 0, 0)
            labelStr = "热门"
        }
        holder.labelView.text = labelStr
        holder.labelView.gravity = Gravity.CENTER
        holder.labelView.setBackgroundResource(R.mipmap.ic_vip_lable)

        holder.titleView.text = vipModel.title
        val curMoneySb =
            SpanUtils().append(if ((vipModel.price == 0.0)) "0.01" else vipModel.price.toString() + "")
                .setFontSize(ScreenUtils.dipToPxDefault(34)).append("元").create()
        holder.curMoneyView.text = curMoneySb
        holder.moneyView.text = vipModel.topTitle

        // The position is the one captured at bind time; after the listener runs,
        // notifyDataSetChanged rebinds all rows so the backgrounds follow selectedPosition.
        holder.rootLayout.setOnClickListener { view: View? ->
            mOnItemClickListener.onItemClick(
                position
            )
            notifyDataSetChanged()
        }
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundResource(R.drawable.shape_vip_adapter)
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.shape_vip_adapter_none)
        }
        holder.itemView.tag = position
    }


    override fun getItemCount(): Int {
        return vipList.size
    }

    fun attachOnItemClickListener(listener: OnVipItemClickListener) {
        mOnItemClickListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: FrameLayout = itemView.findViewById(R.id.rlVipItemRoot)
        val curMoneyView: TextView = itemView.findViewById(R.id.tvVipItemCurMoney)
        val moneyView: TextView = itemView.findViewById(R.id.tvVipItemMoney)
        val titleView: TextView = itemView.findViewById(R.id.tvVipItemTitle)
        val labelView: TextView = itemView.findViewById(R.id.tvVipItemLable)
    }
}
