// Stand-in for acsbendi Android-Request-Inspector-WebView (JitPack only): hands each request of the WebView, with its headers, to shouldInterceptRequest.
package com.acsbendi.requestinspectorwebview

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

open class RequestInspectorWebViewClient(webView: WebView) : WebViewClient() {

    // Read here, on the main thread: WebView settings may not be read from the request thread.
    private val userAgent = webView.settings.userAgentString

    final override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        // Header names are compared in lower case; the cookie and the user agent are sent by the
        // WebView itself, so they are added as the page's request carries them.
        val headers = request.requestHeaders.mapKeys { it.key.lowercase() }.toMutableMap()
        CookieManager.getInstance().getCookie(url)?.let { headers.putIfAbsent("cookie", it) }
        userAgent?.let { headers.putIfAbsent("user-agent", it) }
        return shouldInterceptRequest(view, WebViewRequest(headers))
    }

    open fun shouldInterceptRequest(view: WebView, webViewRequest: WebViewRequest): WebResourceResponse? = null
}
