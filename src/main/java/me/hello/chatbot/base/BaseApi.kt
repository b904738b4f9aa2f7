/*
 * Retrofit endpoint: a suspending GET of a relative path, parsed into KotRes.
 */
package me.hello.chatbot.base

import me.hello.chatbot.data.KotRes

import retrofit2.http.GET

interface BaseApi {
    @GET("gpt/test2.json")
    suspend fun baseApi() : KotRes
}
