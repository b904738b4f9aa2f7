/*
 * Callbacks for one analysis run: start, progress, completion or an error.
 */
package me.hello.chatbot.analyzedetail

interface AnalyzerEventListener {
    fun onStart()
    fun onProgress(progress: Int)
    fun onComplete()
    fun onError(exception: Exception)
}
