package com.skydoves.sandwich.interceptors

import com.skydoves.sandwich.StatusCode
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * An okhttp [Interceptor] that provides a default empty 200 text/plain response body for
 * 204 and 205 (normally empty body) responses.
 *
 * attachToOkHttp by using [OkHttpClient.Builder.addInterceptor] for factory.
 */
object EmptyBodyInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    var response = chain.proceed(chain.request())
    // Error responses pass through untouched; only successful ones are candidates for rewriting.
    if (!response.isSuccessful) return response

    // Only 204 and 205 are rewritten, because those normally carry no body.
    if (response.code != StatusCode.NoContent.code &&
      response.code != StatusCode.ResetContent.code
    ) return response

    // A body with a known length (0 or more) is kept and only relabelled 200. A missing body or
    // unknown length (-1) gets an empty text/plain body.
    val contentLength = response.body?.contentLength()?.takeIf { it >= 0 }
    if (contentLength != null) return response.newBuilder().code(StatusCode.OK.code).build()

    val responseBody = "".toResponseBody("text/plain".toMediaType())
    response = response.newBuilder()
      .code(StatusCode.OK.code)
      .body(responseBody)
      .build()

    return response
  }
}
