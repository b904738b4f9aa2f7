package me.hello.chatbot.util.hangul

class HangulParserException(message: String) : Exception(message)

/**
 * Splits a Hangul syllable into its compatibility jamo (초성, 중성 and, when present, 종성); a lone
 * compatibility jamo is returned as it is.
 */
class HangulParser {
    private val initials = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ"
    private val medials = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ"
    private val finals = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ"

    @Throws(HangulParserException::class)
    fun disassemble(hangul: Char): List<String> {
        if (hangul in '\u3131'..'\u3163') return listOf(hangul.toString())
        if (hangul !in '\uAC00'..'\uD7A3') throw HangulParserException("Not a Hangul syllable: $hangul")
        val code = hangul - '\uAC00'
        val parts = mutableListOf(initials[code / (21 * 28)].toString(), medials[code / 28 % 21].toString())
        if (code % 28 != 0) parts.add(finals[code % 28].toString())
        return parts
    }
}
