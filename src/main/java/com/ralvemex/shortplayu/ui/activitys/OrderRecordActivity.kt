/*
 * Shows the user's order records in a pull-to-refresh list and lets them open renewal management.
 * Every onResume and every pull-to-refresh calls loadOrderRecords, which fetches the order list.
 * On success it swaps the records in place, which the adapter also holds, and stores the
 * agreement. The right title button only opens ManageOrderActivity once an agreement has been
 * stored. Tapping a record copies its order id to the clipboard.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.os.Bundle
import android.view.View
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.mvp.model.OrderRecordBean
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.adapter.OrderRecordAdapter
import com.ralvemex.shortplayu.utils.ClipboardUtils
import app.bootstrap.ApiManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_order_record.*
import listener.OnRecordClickListener
import app.network.ApiSubscriber

class OrderRecordActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    /**
     * The adapter is given this same list instance, so loads refill it in place and then only need
     * to call notifyDataSetChanged.
     */
    private val records: MutableList<OrderRecordBean.RecordsBean> = ArrayList()

    private var adapter: OrderRecordAdapter? = null
    /**
     * This stays null until a successful load returns an agreement. The right button reads it to
     * decide between showing an error and opening ManageOrderActivity.
     */
    private var agreement: OrderRecordBean.AgreementDTO? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_order_record
    }

    override fun initView() {
        tv_title.setText("我的订单")
        iv_left_icon.setVisibility(View.VISIBLE)
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener(this)
        tv_right.setVisibility(View.VISIBLE)
        tv_right.setOnClickListener(this)
        tv_right.setText("续费管理")

        srl_drawcash.setOnRefreshListener(this)

        // Until this creates the adapter, the adapter?.notifyDataSetChanged call after a load is
        // skipped.
        initAdapter()
    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onClick(view: View?) {
        val id = view?.getId()
        if (id == R.id.iv_left_icon) {
            finish()
        } else if (id == R.id.tv_right) {
            // This is true before the first load finishes or when the server sent no agreement.
            if (agreement == null) {
                showError("暂未开通自动续费")
            } else {
                val bundle = Bundle()
                bundle.putSerializable("agreement", agreement)
                openActivity(ManageOrderActivity::class.java, bundle)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Loading on every resume means that coming back from ManageOrderActivity fetches the
        // agreement and the records again.
        loadOrderRecords()
    }

    private fun loadOrderRecords() {
        ApiManager.sync(this).call(
            getApiHolder().getApiService().getOrderList(),
            object : ApiSubscriber<BaseResponse<OrderRecordBean>>() {
                override fun onError(e: com.ralvemex.library.net.neterror.Throwable) {
                    srl_drawcash.finishRefresh(false)
                }

                override fun onNext(t: BaseResponse<OrderRecordBean>) {
                    // Only status 200 counts as success. Any other status ends the refresh as
                    // failed and keeps the records already shown.
                    if (t.status == 200) {
                        srl_drawcash.finishRefresh(true)

                        agreement = t.data.agreement
                        // Once hidden, the button stays gone, because only initView sets it
                        // visible.
                        if (agreement == null) {
                            tv_right.setVisibility(View.GONE)
                        }

                        // Each load clears the list before adding, so repeated loads replace the
                        // records instead of piling them up.
                        records.clear()
                        records.addAll(t.data.records)

                        adapter?.notifyDataSetChanged()
                    } else {
                        srl_drawcash.finishRefresh(false)
                    }
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadOrderRecords()
    }

    private fun initAdapter() {
        adapter = OrderRecordAdapter(this, records)
        recy_drawcash.setAdapter(adapter)
        adapter?.setListener(object : OnRecordClickListener {
            override fun onRecordClick(view: View?, position: Int) {
                // Does nothing on an empty list.
                if (records.size > 0) {
                    showError("订单号已复制到剪切板!")

                    val orderId = records[position].orderid
                    ClipboardUtils.copyText(orderId)
                }
            }
        })
    }
}
