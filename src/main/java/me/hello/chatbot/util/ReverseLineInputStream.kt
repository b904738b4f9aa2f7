package me.hello.chatbot.util

import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile

/**
 * Gives the lines of a file from the last to the first, each line's bytes in order and ended by '\n'.
 */
class ReverseLineInputStream(file: File) : InputStream() {
    private val input = RandomAccessFile(file, "r")
    // end (exclusive) of the part of the file not yet given out; -1 once the first line is out
    private var end = input.length()
    private var position = 0L
    private var lineEnd = 0L
    private var hasLine = false

    override fun read(): Int {
        if (!hasLine) {
            if (end < 0) return -1
            var lineStart = end
            while (lineStart > 0) {
                input.seek(lineStart - 1)
                if (input.read() == '\n'.code) break
                lineStart--
            }
            position = lineStart
            lineEnd = end
            end = lineStart - 1
            hasLine = true
        }
        if (position < lineEnd) {
            input.seek(position++)
            return input.read()
        }
        hasLine = false
        return '\n'.code
    }

    override fun close() = input.close()
}
