package me.hello.chatbot.gpt

import android.util.Log

import me.hello.chatbot.util.SharedHelper

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Lower-case on purpose: GptWebViewActivity looks them up with a case-sensitive map.
 */
const val AUTHORIZATION = "authorization"
const val COOKIE = "cookie"
const val USER_AGENT = "user-agent"

/**
 * Adds the session values captured by GptWebViewActivity to every request. A missing value is
 * still sent, as an empty header.
 */
class GPTInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url: HttpUrl = request.url.newBuilder().build()
        val builder: Request.Builder = request.newBuilder().url(url)
        val authorization = SharedHelper.getAuthorization()?.trim() ?: ""
        val cookie = SharedHelper.getCookie()?.trim() ?: ""
        val userAgent = SharedHelper.getUserAgent()?.trim() ?: ""
        Log.e("test", "USER_AGENT : $userAgent")
        // addHeader appends, so a same-named header already on the request is kept beside it.
        builder.addHeader(AUTHORIZATION, authorization)
        builder.addHeader(COOKIE, cookie)
        builder.addHeader(USER_AGENT, userAgent)
        return chain.proceed(builder.build())
    }
}
