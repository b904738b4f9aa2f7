// Stand-in (base): a loopback HTTP server standing for an outside service the app calls; see its subclasses.
package standin

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI

abstract class StandInServer {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Base address to put into the service's setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val answer = try {
                answer(exchange.requestURI, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            } catch (e: Exception) {
                null
            }
            val bytes = answer?.toByteArray() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The body answered to a request, or null for 404. */
    protected abstract fun answer(uri: URI, body: String): String?
}
