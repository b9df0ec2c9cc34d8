/*
 * Builds the about-us page. initView fills in the app name and version, sets up the title bar and
 * adds two long-press info toasts, then calls bindListeners. Taps on the back icon and on the two
 * agreement links all go to onClick. For each link, onClick hands WebActivity a Bundle holding
 * web_title and web_url.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.hume.readapk.HumeSDK
import com.ralvemex.shortplayu.MintsApplication
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity
import com.ralvemex.shortplayu.utils.MetaDataReader
import com.ralvemex.shortplayu.utils.ToastUtils
import info.AppInfo
import click.ClickGuard
import config.AppConfig

/**
 * 关于我们
 */
@SuppressLint("SetTextI18n")
class AboutusActivity : BaseActivity(), View.OnClickListener {


    override fun getLayoutId(): Int = R.layout.activity_aboutus

    override fun shouldSetBackground(): Boolean = false

    override fun initView() {
        // The label is the app name, then v, then the version name; a version name of 1.2.0 gives
        // "<app name> v1.2.0".
        findViewById<TextView>(R.id.tvAboutasVersion).text = "${getString(R.string.app_name)} v${AppInfo.getVersionName(getContext())}"

        // 设置标题
        findViewById<TextView>(R.id.tv_title).text = "关于我们"

        // 设置返回按钮
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)

        // The toast puts two channel values together: the CHANNEL_NAME metadata entry read through
        // MetaDataReader, and what HumeSDK.getChannel returns. Returning true consumes the long
        // press.
        findViewById<ImageView>(R.id.ivAboutasIcon).setOnLongClickListener {
            ToastUtils.showLongToast(this, "自有渠道：${MetaDataReader.readMetaData(MintsApplication.getContext(), "CHANNEL_NAME")}\n 头条渠道：${
                HumeSDK.getChannel(
                    getContext()
                )
            }")
            true
        }

        findViewById<TextView>(R.id.tvAboutasVersion).setOnLongClickListener {
            ToastUtils.showLongToast(this, "包名：com.ralvemex.shortplayu")
            true
        }

        // 绑定点击事件
        bindListeners()
    }

    private fun bindListeners() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAboutasService).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAboutasPolicy).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_about_address).setOnLongClickListener {

            true
        }

    }

    override fun onClick(v: View?) {
        // When ClickGuard.isFastClick flags this view id, the handler returns before any branch
        // runs.
        if (ClickGuard.isFastClick(v?.id)) return
        // A fresh Bundle is built for each tap, and both link branches fill the same two keys.
        val bundle = Bundle()
        when (v?.id) {
            R.id.tvAboutasService -> {
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", AppConfig.registerUrl())
                openActivity(WebActivity::class.java, bundle)
            }

            R.id.tvAboutasPolicy -> {
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", AppConfig.privacyUrl())
                openActivity(WebActivity::class.java, bundle)
            }

            R.id.iv_left_icon -> finish()
        }
    }
}
