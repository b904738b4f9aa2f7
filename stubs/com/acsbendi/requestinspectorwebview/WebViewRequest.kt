// Stand-in for acsbendi Android-Request-Inspector-WebView (JitPack only): the headers of one request the WebView sends.
package com.acsbendi.requestinspectorwebview

class WebViewRequest(val headers: Map<String, String>)
