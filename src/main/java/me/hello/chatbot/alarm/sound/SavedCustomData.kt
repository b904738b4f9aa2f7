/*
 * Serializable named group of CustomSoundData entries; the list may be null.
 */
package me.hello.chatbot.alarm.sound

import java.io.Serializable

data class SavedCustomData(
    var name: String,
    var imageFileName: Int,
    var list: MutableList<CustomSoundData>?
) : Serializable
