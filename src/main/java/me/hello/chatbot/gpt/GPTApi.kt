package me.hello.chatbot.gpt

import com.google.gson.Gson
import com.skydoves.sandwich.ApiResponse
import com.skydoves.sandwich.adapters.ApiResponseCallAdapterFactory
import java.util.UUID
import java.util.concurrent.TimeUnit
import me.hello.chatbot.gpt.data.GPTChatReq
import me.hello.chatbot.gpt.data.GPTChatResponse
import me.hello.chatbot.gpt.data.GPTContent
import me.hello.chatbot.gpt.data.GPTMessage
import me.hello.chatbot.util.SharedHelper
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** The ChatGPT web backend's conversation call; its answer is a stream of "data: {GPTChatResponse}" lines. */
interface GPTApi {
    @POST("backend-api/conversation")
    suspend fun conversation(@Body request: GPTChatReq): ApiResponse<ResponseBody>
}

/**
 * Asks [question] with [model] in the signed-in session (GPTInterceptor adds its headers) and returns
 * the text of the last message of the stream, or null when the call fails (CacheOperator then clears a
 * rejected session).
 */
suspend fun askChatGpt(question: String, model: String, parentMessageId: String): String? {
    val client = OkHttpClient.Builder()
        .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
        .readTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
        .writeTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
        .addInterceptor(GPTInterceptor())
        .build()
    val api = Retrofit.Builder()
        .baseUrl(SharedHelper.getServiceUrl("gpt_url", "https://chat.openai.com/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(ApiResponseCallAdapterFactory.create())
        .client(client)
        .build().create(GPTApi::class.java)
    val message = GPTMessage(UUID.randomUUID().toString(), content = GPTContent(parts = listOf(question)))
    val response = api.conversation(GPTChatReq(messages = listOf(message), parent_message_id = parentMessageId, model = model))
    val body = (response as? ApiResponse.Success)?.data ?: return null
    val last = body.string().lines().map { it.removePrefix("data: ") }.lastOrNull { it.startsWith("{") } ?: return null
    return Gson().fromJson(last, GPTChatResponse::class.java).message.content.parts.firstOrNull()
}
