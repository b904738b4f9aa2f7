/*
 * Mutable, serializable record of one chosen sound; getSound finds the Sound3 whose file equals
 * soundFile, or returns null.
 */
package me.hello.chatbot.alarm.sound

import java.io.Serializable

data class CustomSoundData(
    var id: Int = 0,
    var soundFile: String = "",
    var imageFile: String = "",
    var volume: Int = 10,
    var isSeekbarVisible: Boolean = false,
    var isSelected: Boolean = false,
    var isPremium: Boolean = false
) : Serializable {
    public fun getSound(): Sound3? {
        for (sound in Sound3.values()) {
            if (sound.file.equals(soundFile)) {
                // Writes into the shared enum constant itself, so every holder of it sees this
                // volume.
                sound.volume = volume
                return sound
            }
        }
        return null
    }
}
