/*
 * Shows one web page under a title bar. createIntent puts the title and URL into the extras, and
 * onCreate reads them back. setupWebView builds the WebView in code, with JavaScript and file
 * access turned off. It starts loading and only then puts the view into the container. onDestroy
 * detaches the WebView and destroys it.
 */
package com.sina.mail.list.controller.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import com.sina.lib.common.BaseActivity
import com.sina.mail.list.R


class CommonWebActivity : BaseActivity() {

    private lateinit var mWebView: WebView
    private val tvTitleBarTitle get() = findViewById<android.widget.TextView>(R.id.tvTitleBarTitle)
    private val btnTitleBarLeft get() = findViewById<android.view.View>(R.id.btnTitleBarLeft)
    private val commonWebContainer get() = findViewById<ViewGroup>(R.id.commonWebContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_common_web)
        // Null when the activity is started without the title extra.
        tvTitleBarTitle.text = intent.getStringExtra(EXTRA_TITLE)
        btnTitleBarLeft.setOnClickListener {
            onBackPressed()
        }

        // The URL extra has to be present, because setupWebView takes a non-null String and a
        // missing extra fails at that call.
        val url = intent.getStringExtra(K_URL)
        setupWebView(url)
    }

    private fun setupWebView(url: String) {
        // Built with the application context rather than the activity, and sized to fill the
        // container it is added to below.
        mWebView = WebView(application)
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mWebView.layoutParams = lp

        //WebSettings
        val settings = mWebView.settings
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.displayZoomControls = false

        settings.javaScriptEnabled = false
        // Together with loadWithOverviewMode, this lays the page out wide and then zooms it out to
        // fit the screen width.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

        // Disable access to files
        settings.allowFileAccess = false
        // With allowFileAccess off, these also keep pages loaded from file URLs from reading other
        // files or other origins.
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false

        // Set scroll bar policies
        mWebView.isHorizontalScrollBarEnabled = false
        mWebView.isVerticalScrollBarEnabled = true

        // Loading starts before the view is attached; the page shows once it is added to the
        // container.
        mWebView.loadUrl(url)

        commonWebContainer.addView(mWebView)
    }

    override fun onDestroy() {
        (mWebView.parent as ViewGroup?)?.removeView(mWebView)
        mWebView.destroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Both keys are private, so createIntent is the way to fill these extras.
         */
        private const val EXTRA_TITLE = "title"
        private const val K_URL = "url"

        @JvmStatic
        fun createIntent(context: Context, title: String, url: String): Intent {
            val intent = Intent(context, CommonWebActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(K_URL, url)
            return intent
        }
    }
}
