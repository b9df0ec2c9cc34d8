package com.ralvemex.shortplayu.ui.activitys

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.ralvemex.library.base.BaseAppCompatActivity
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.utils.SpanUtils
import click.ClickGuard

class NineKnowActivity : BaseActivity(), View.OnClickListener {

    // View 缓存
    var viewCache = mutableMapOf<Int, View>()

    // 数据字段
    private var completed: Int = 0
    private var needed: Int = 0
    companion object {
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            completed = it.getInt("COMPLETE", 0)
            needed = it.getInt("NEED", 0)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_nine_know

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.SCALE

    override fun initView() {
        // 设置提示文字
        findCachedView<TextView>(R.id.tv_nine_know_text)!!.text = SpanUtils()
            .append("再看")
            .append("${needed - completed}")
            .setForegroundColor(resources.getColor(R.color.red))
            .append("次广告后抽")
            .append("手机")
            .setForegroundColor(resources.getColor(R.color.red))
            .create()

        bindListeners()
    }

    private fun bindListeners() {
        findCachedView<TextView>(R.id.tv_nine_know_next)!!.setOnClickListener(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.scale_out)
    }

    override fun isTransitionEnabled(): Boolean {
        return true
    }

    override fun shouldSetBackground(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        if (ClickGuard.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            R.id.tv_nine_know_next -> finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回按键
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // 统一的 findViewById 缓存
    fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) {
            findViewById(id) ?: return null
        } as T?
    }
}
