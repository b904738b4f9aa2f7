/*
 * Converts stored codes 0 to 2 into three constants and back through typeCode, each with a fixed
 * guide label; any other code maps to EQUAL, so lookups never fail.
 */
package me.hello.chatbot.data

enum class ReceiveMessageType(val typeCode: Int) {
    EQUAL(0), CONTAIN(1), REPEAT(2);

    fun getGuideText():String{
        return when(this) {
            EQUAL -> "동일"
            CONTAIN -> "포함"
            REPEAT -> "반복"
        }
    }

    companion object {
        fun getReceiveMessageType(code: Int): ReceiveMessageType {
            return when (code) {
                0 -> EQUAL
                1 -> CONTAIN
                2 -> REPEAT
                else -> EQUAL
            }
        }
    }
}
