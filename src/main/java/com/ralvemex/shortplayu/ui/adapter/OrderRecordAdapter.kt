/*
 * Lists payment records in a RecyclerView and shows a single placeholder row when the record list
 * is empty. getItemCount and getItemViewType both depend on whether the list is empty.
 * onCreateViewHolder inflates the placeholder or the record layout from that type, and
 * onBindViewHolder fills only record holders. A tap on a row's copy view is passed, with the row
 * position, to the listener from setListener.
 */
package com.ralvemex.shortplayu.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.OrderRecordBean
import listener.OnRecordClickListener

/**
 * 充值记录列表adapter
 */
class OrderRecordAdapter(private var context: Context, private var records: List<OrderRecordBean.RecordsBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * TYPE_EMPTY marks the placeholder row and TYPE_NORMAL a record row.
     */
    companion object {
        const val TYPE_EMPTY = 0
        const val TYPE_NORMAL = 1
    }

    /**
     * Null until setListener is called; until then, taps on the copy view do nothing.
     */
    private var listener: OnRecordClickListener? = null

    fun setListener(listener: OnRecordClickListener) {
        this.listener = listener
    }

    /**
     * An empty list still yields one row for the placeholder: 0 records give 1 row, and 4 records
     * give 4 rows.
     */
    override fun getItemCount(): Int {
        return if (records.isEmpty()) 1 else records.size
    }

    /**
     * The type depends only on emptiness and never on position, so a non-empty list never shows
     * the placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (records.isEmpty()) {
            TYPE_EMPTY
        } else {
            TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                // 绑定数据
                val record = records[position]
                // position is fixed when the row is bound; the listener receives the copy view and
                // that index into records.
                holder.getCopyView().setOnClickListener {
                    listener?.onRecordClick(holder.getCopyView(), position)
                }
                holder.getNameView().text = record.title
                // Each field is shown after a fixed label prefix, and time, balance and orderid
                // are inserted as they are.
                holder.getDateView().text = "付款时间:" + record.time
                holder.getMoneyView().text = "￥" + record.balance
                holder.getOrderNoView().text = "订单编号:" + record.orderid
            }
            is EmptyHolder -> {}
        }
    }

    /**
     * Any view type other than TYPE_EMPTY gets the record layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_EMPTY -> {
                val emptyView = LayoutInflater.from(parent.context).inflate(R.layout.item_empty_cash, parent, false)
                EmptyHolder(emptyView)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_orderrecord, parent, false)
                ViewHolder(view)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val copyView: TextView = view.findViewById(R.id.tv_orderrecord_copy)
        private val nameView: TextView = view.findViewById(R.id.tv_orderrecord_name)
        private val dateView: TextView = view.findViewById(R.id.tv_orderrecord_date)
        private val moneyView: TextView = view.findViewById(R.id.tv_orderrecord_money)
        private val orderNoView: TextView = view.findViewById(R.id.tv_orderrecord_no)

        fun getCopyView(): TextView {
            return copyView
        }

        fun getNameView(): TextView {
            return nameView
        }

        fun getDateView(): TextView {
            return dateView
        }

        fun getMoneyView(): TextView {
            return moneyView
        }

        fun getOrderNoView(): TextView {
            return orderNoView
        }
    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
