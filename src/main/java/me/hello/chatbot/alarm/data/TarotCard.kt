/*
 * One tarot card as Gson reads it from JSON, with SerializedName mapping keys that hold spaces or
 * a slash onto Kotlin properties. The date field is the only mutable one.
 */
package me.hello.chatbot.alarm.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TarotCard(
    val name: String,
    val number: String,
    val arcana: String,
    var date: String = "",
    val suit: String,
    val img: String,
    @SerializedName("fortune_telling")
    val fortuneTelling: List<String>,
    val keywords: List<String>,
    val meanings: Meanings,
    val Archetype: String,
    @SerializedName("Hebrew Alphabet")
    val hebrewAlphabet: String,
    val Numerology: String,
    val Elemental: String,
    @SerializedName("Mythical/Spiritual")
    val mythicalSpiritual: String?,
    @SerializedName("Affirmation")
    val affirmation: String?,
    @SerializedName("Questions to Ask")
    val questionsToAsk: List<String>
): Serializable {
    /**
     * Cuts from the last dot on, so "m01.jpg" becomes "m01"; a name with no dot comes back whole.
     */
    fun imgFileName(): String {
        return img.substringBeforeLast(".")
    }

    /**
     * Mythical/Spiritual text wins over Affirmation; if both are null or empty, the result is an
     * empty string.
     */
    fun getAffirm(): String {
        if (mythicalSpiritual != null && mythicalSpiritual.isNotEmpty()) {
            return mythicalSpiritual
        }
        if (affirmation != null && affirmation.isNotEmpty()) {
            return affirmation
        }
        return ""
    }
}
