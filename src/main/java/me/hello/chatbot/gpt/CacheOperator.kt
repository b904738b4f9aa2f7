package me.hello.chatbot.gpt

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Toast

import com.skydoves.sandwich.ApiResponse
import com.skydoves.sandwich.StatusCode
import com.skydoves.sandwich.operators.ApiResponseSuspendOperator

import me.hello.chatbot.util.SharedHelper

/**
 * Pieces of CacheOperator.clearCacheKey.
 */
const val key_key = "eesm"
const val key_value = "12345"

/**
 * Clears WebView session state when a call fails. Successful responses are left untouched.
 */
class CacheOperator<T>(
    private val context: Context
) : ApiResponseSuspendOperator<T>() {
    companion object {
        /**
         * Built from key_key and key_value around a fixed middle part.
         */
        val clearCacheKey = "${key_key}cretkey${key_value}"
    }

    override suspend fun onSuccess(apiResponse: ApiResponse.Success<T>) {
    }

    /**
     * Any exception drops every WebView cookie but keeps the headers stored in SharedHelper,
     * unlike a 401/403.
     */
    override suspend fun onException(apiResponse: ApiResponse.Failure.Exception<T>) {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        // A WebView may only be created on the main thread, and this operator can run on a
        // background coroutine.
        Handler(Looper.getMainLooper()).post {
            val webView = WebView(context)
            webView.clearCache(true)
            webView.clearHistory()
        }
    }

    override suspend fun onError(apiResponse: ApiResponse.Failure.Error<T>) {
        apiResponse.run {
            when (statusCode) {
                // The saved session was rejected. Clearing the stored values makes GPTInterceptor
                // send empty headers until the user signs in again.
                StatusCode.Unauthorized, StatusCode.Forbidden -> {
                    CookieManager.getInstance().removeAllCookies(null)
                    CookieManager.getInstance().flush()
                    SharedHelper.clearAuthorization()
                    SharedHelper.clearUserAgent()
                    SharedHelper.clearCookie()

                    Handler(Looper.getMainLooper()).post {
                        val webView = WebView(context)
                        webView.clearCache(true)
                        webView.clearHistory()
                        Toast.makeText(context, "앱을 다시 시작하거나 다시 설치하여 다시 로그인이 필요합니다.", Toast.LENGTH_SHORT).show()
                    }
                }

                else -> {
                }
            }
        }
    }
}
