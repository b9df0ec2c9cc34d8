/*
 * Shows one web page under a title bar, with the title and address taken from the launching
 * intent's extras. initView uses the values that readArguments stored, so it depends on
 * readArguments having run first. The WebView is built in code and added to browser_layout, and a
 * chrome client moves the progress bar until loading reaches 100. The back key steps back through
 * the page history before it leaves, and onDestroy destroys the WebView.
 */
package com.ralvemex.shortplayu.ui.activitys

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ralvemex.shortplayu.R
import com.ralvemex.shortplayu.ui.activitys.base.BaseActivity

/**
 * A web page (the agreements) under a title bar: extras web_title and web_url.
 */
class WebActivity : BaseActivity() {
    private var webTitle = ""
    private var webUrl = ""
    private lateinit var webView: WebView

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun shouldSetBackground(): Boolean = false

    override fun readArguments(extras: Bundle?) {
        super.readArguments(extras)
        // A missing bundle or a missing extra leaves an empty string rather than null.
        webTitle = extras?.getString("web_title") ?: ""
        webUrl = extras?.getString("web_url") ?: ""
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_activity_title).text = webTitle
        findViewById<View>(R.id.iv_activity_quit).setOnClickListener { finish() }
        val progress = findViewById<ProgressBar>(R.id.pb_web)
        webView = WebView(this)
        findViewById<FrameLayout>(R.id.browser_layout).addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // A plain WebViewClient keeps the links a page follows inside this WebView instead of
        // handing them to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
                // The bar hides once loading reports 100 and shows again when the next page starts
                // below 100.
                progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        webView.loadUrl(webUrl)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back goes one page back while there is history; only when there is none does the key
        // fall through to the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
