/*
 * The list loads once from the history request into the adapter. Follow taps read the item's
 * current collect value to pick the follow or unfollow request, and change that value only on
 * status 200. On any failure the row is redrawn so the heart matches the unchanged value.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bootstrap.ApiManager
import app.bootstrap.VideoNavigator
import app.network.ApiSubscriber
import com.google.gson.JsonObject
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.mvp.model.BannerList
import com.ralvemex.shortplayu.mvp.model.BaseResponse
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.ui.adapter.WatchRecordAdapter

/** The dramas watched, newest first; a tap reopens one, the heart follows or unfollows it. */
class WatchRecordActivity : BaseActivity(), WatchRecordAdapter.OnItemCollectClickListener {
    private val adapter = WatchRecordAdapter()

    override fun getLayoutId(): Int = R.layout.activity_watch_record

    override fun shouldSetBackground(): Boolean = false

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "观看记录"
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_watch_record)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Shown whenever the list is empty.
        adapter.setEmptyView(R.layout.item_empty_history)
        adapter.setOnItemCollectClickListener(this)
        adapter.setOnItemClickListener { _, _, position -> VideoNavigator.openVedioPage(this, adapter.data[position]) }
    }

    override fun initData() {
        ApiManager.sync(this).call(getMintsApplication().apiService.getVedioHistory(), object : ApiSubscriber<BaseResponse<BannerList>>() {
            override fun onNext(response: BaseResponse<BannerList>) {
                if (response.status == 200) adapter.setList(response.data.list) else showError(response.message)
            }

            override fun onError(e: Throwable?) {
                showError(e?.message)
            }
        })
    }

    override fun onItemCollect(position: Int) {
        val item = adapter.data[position]
        // 0 means not followed, so this tap follows; any other value unfollows, for example
        // collect 1 sends cancelCollect.
        val collect = item.collect == 0
        val params = hashMapOf<String, Any>("vedioId" to item.vedioId)
        val api = getMintsApplication().apiService
        ApiManager.sync(this).call(if (collect) api.collectVideo(params) else api.cancelCollect(params),
            object : ApiSubscriber<BaseResponse<JsonObject>>() {
                override fun onNext(response: BaseResponse<JsonObject>) {
                    if (response.status == 200) {
                        // The local value flips to match, 0 becoming 1 or back again, so the next
                        // tap picks the opposite request.
                        item.collect = if (collect) 1 else 0
                    } else {
                        showError(response.message)
                        // Rebinding from the unchanged collect value puts the heart back as it
                        // was.
                        adapter.notifyItemChanged(position)
                    }
                }

                override fun onError(e: Throwable?) {
                    showError(e?.message)
                    adapter.notifyItemChanged(position)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Goes through ApiManager for this screen, since initData and onItemCollect both register
        // their requests with sync(this).
        ApiManager.cancel(this)
    }
}
