// Stand-in for FinestWebView-Android's screen (not served): a WebView that loads the url it was given.
package com.thefinestartist.finestwebview

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class FinestWebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: return)
    }

    override fun finish() {
        super.finish()
        val animations = intent.getIntArrayExtra("closeAnimations") ?: return
        overridePendingTransition(animations[0], animations[1])
    }
}
