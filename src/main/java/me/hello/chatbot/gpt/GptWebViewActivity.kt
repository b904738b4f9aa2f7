package me.hello.chatbot.gpt

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.acsbendi.requestinspectorwebview.RequestInspectorWebViewClient
import com.acsbendi.requestinspectorwebview.WebViewRequest

import me.hello.chatbot.R
import me.hello.chatbot.util.SharedHelper

/**
 * Shows the chat page so the user can sign in. It stores the headers of the first request that
 * carries all three values, then closes.
 */
class GptWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gpt_web_view)

        val webView = findViewById<WebView>(R.id.webView)
        webView.webChromeClient = WebChromeClient()

        val client = object : RequestInspectorWebViewClient(webView) {
            // Runs on a WebView worker thread, so the toast and finish are posted to the main
            // looper.
            override fun shouldInterceptRequest(
                view: WebView,
                webViewRequest: WebViewRequest
            ): WebResourceResponse? {
                if (checkInfo(webViewRequest.headers)) {
                    val authorization = webViewRequest.headers[AUTHORIZATION] ?: return null
                    val cookie = webViewRequest.headers[COOKIE] ?: return null
                    val userAgent = webViewRequest.headers[USER_AGENT] ?: return null
                    Log.e("test", "USER_AGENT : $userAgent")

                    // Every matching request overwrites the stored values and posts another toast
                    // until the activity finishes.
                    SharedHelper.saveAuthorization(authorization)
                    SharedHelper.saveCookie(cookie)
                    SharedHelper.saveUserAgent(userAgent)

                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        Toast.makeText(webView.context, "ChatGPT 접속하였습니다.", Toast.LENGTH_SHORT)
                            .show()

                        // If any value is empty, the page stays open so a later request can supply
                        // all three.
                        if (authorization.isNotEmpty() && cookie.isNotEmpty() && userAgent.isNotEmpty()) {
                            this@GptWebViewActivity.finish()
                        }
                    }
                }
                // The headers are only read, and the request goes on unchanged.
                return super.shouldInterceptRequest(view, webViewRequest)
            }
        }
        webView.loadUrl(SharedHelper.getServiceUrl("gpt_url", "https://chat.openai.com/") + "chat")
        webView.webViewClient = client
    }

    private fun checkInfo(header: Map<String, String>): Boolean {
        return (header.containsKey(AUTHORIZATION) && header.containsKey(COOKIE) && header.containsKey(
            USER_AGENT
        ))
    }
}
