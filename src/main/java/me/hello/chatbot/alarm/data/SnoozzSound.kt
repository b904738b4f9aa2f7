/*
 * One sound's id, titles and URI strings, Serializable as a whole; image() parses imageUri into a
 * Uri.
 */
package me.hello.chatbot.alarm.data

import android.net.Uri
import java.io.Serializable

data class SnoozzSound(
    val mediaId: String = "",
    val title: String = "",
    val subtitle: String = "",
    val audioUri: String = "",
    val imageUri: String = ""
): Serializable{
    fun image(): Uri = Uri.parse(imageUri)
}
