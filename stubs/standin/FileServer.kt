// Stand-in for the services answering fixed data (KMA weather RSS, Upbit, the real-estate day files, the ChatGPT config): serves the files of its folder.
package standin

import java.io.File
import java.net.URI

/** `/a/b?q=1` is answered with the file `folder/a/b/q=1` (`folder/a/b` without a query). */
class FileServer(private val folder: File) : StandInServer() {
    override fun answer(uri: URI, body: String): String? =
        File(folder, uri.path + (uri.rawQuery?.let { "/$it" } ?: "")).takeIf { it.isFile }?.readText()
}
