/*
 * Drives the sign-in page's web client directly: a request without an Authorization header leaves
 * the saved session alone, and the first one that has it is stored in SharedHelper together with
 * the cookie set for its URL and its User-Agent, after which the page finishes. After each call to
 * the client the main looper is idled, so anything the client posted there has run before the
 * settings are read.
 */
package me.hello.chatbot.gpt

import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import me.hello.chatbot.R
import me.hello.chatbot.chatroom.resetSharedHelper
import me.hello.chatbot.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sign-in page keeps the session headers of the first request that carries them all, then closes. */
@RunWith(RobolectricTestRunner::class)
class GptSignInTest {
    /**
     * A GET request whose only headers are [headers]; every other field is fixed.
     */
    private fun request(url: String, headers: Map<String, String>) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = headers
    }

    @Test
    fun theSessionOfTheSignedInPageIsSaved() {
        resetSharedHelper()
        val page = Robolectric.buildActivity(GptWebViewActivity::class.java).setup().get()
        val webView = page.findViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient
        val url = "http://127.0.0.1/backend-api/models"
        client.shouldInterceptRequest(webView, request(url, mapOf("User-Agent" to "agent")))
        shadowOf(Looper.getMainLooper()).idle()
        // Without Authorization the request is not treated as signed in, so nothing is saved yet.
        assertEquals("", SharedHelper.getAuthorization())
        // The cookie is set before the second request because the saved cookie comes from the
        // cookie store for this URL, not from the request's headers.
        CookieManager.getInstance().setCookie(url, "session=abc")
        client.shouldInterceptRequest(webView, request(url, mapOf("Authorization" to "Bearer t", "User-Agent" to "agent")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Bearer t", "session=abc", "agent"),
            listOf(SharedHelper.getAuthorization(), SharedHelper.getCookie(), SharedHelper.getUserAgent()))
        assertTrue(page.isFinishing)
    }
}
