// Stand-in for the Kakao local keyword search (/v2/local/search/keyword.json): searches the places of its data file.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URI
import java.net.URLDecoder

/** [places] holds a search answer ({"documents": [...]}); a place matches when a query word is in its name, category or address. */
class KakaoLocalServer(private val places: File) : StandInServer() {
    override fun answer(uri: URI, body: String): String? {
        if (uri.path != "/v2/local/search/keyword.json") return null
        val words = URLDecoder.decode(uri.rawQuery.substringAfter("query="), "UTF-8").split(" ")
        val found = JsonArray()
        JsonParser.parseString(places.readText()).asJsonObject.getAsJsonArray("documents").map { it.asJsonObject }
            .filter { place -> words.any { word -> listOf("place_name", "category_name", "address_name").any { place[it].asString.contains(word) } } }
            .forEach { found.add(it) }
        return JsonObject().apply {
            add("documents", found)
            add("meta", JsonObject().apply { addProperty("total_count", found.size()) })
        }.toString()
    }
}
