// Stand-in for the ChatGPT web backend (POST /backend-api/conversation): answers each question with a reply built from it.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI

/** The answer stream holds one message event, "답: <question>", then [DONE]. */
class ChatGptServer : StandInServer() {
    override fun answer(uri: URI, body: String): String? {
        if (uri.path != "/backend-api/conversation") return null
        val question = JsonParser.parseString(body).asJsonObject.getAsJsonArray("messages")[0].asJsonObject
            .getAsJsonObject("content").getAsJsonArray("parts")[0].asString
        val message = JsonObject().apply {
            addProperty("id", "answer")
            add("content", JsonObject().apply {
                addProperty("content_type", "text")
                add("parts", JsonArray().apply { add("답: $question") })
            })
        }
        val event = JsonObject().apply {
            add("message", message)
            addProperty("conversation_id", "conversation")
        }
        return "data: $event\n\ndata: [DONE]\n\n"
    }
}
