/*
 * Checks whether a file at a relative path exists under a fixed app storage directory in
 * Android/data on external storage. setPath must be called before hasImageFile, since the lookup
 * uses whatever path holds. The filter accepts names ending in .thumb or .aac, the same suffixes
 * that isThumb and isAac return.
 */
package me.hello.chatbot.util

import android.os.Environment

import java.io.File
import java.io.FilenameFilter

class LineUtils {
    private var path: String? = null

    private val lineImageFile = File(File(File(File(File(Environment.getExternalStorageDirectory(),
            "Android"), "data"),
            "jp.naver.line.android"),
            "storage"),
            "mo")
    val filenameFilter = FilenameFilter { _, name ->
        name.endsWith(".thumb") || name.endsWith(".aac")
    }

    fun setPath(path: String?) {
        this.path = path
    }

    fun hasImageFile(): Boolean {
        return File(lineImageFile, path).exists()
    }

    fun isAac(): String {
        return ".aac"
    }

    fun isThumb(): String {
        return ".thumb"
    }
}
