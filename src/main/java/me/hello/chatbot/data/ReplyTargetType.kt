/*
 * Converts stored codes 0 to 2 into the three target constants CommandWidget uses to pick which
 * name list to show; any other code falls back to PERSONAL.
 */
package me.hello.chatbot.data

enum class ReplyTargetType(val typeCode: Int) {
    PERSONAL(0), GROUP(1), ENTIRE(2);

    fun getGuideText():String{
        return when(this) {
            PERSONAL -> "개인"
            GROUP -> "그룹"
            ENTIRE -> "전체"
        }
    }
    companion object {
        fun getReplyTargetType(code: Int): ReplyTargetType {
            return when (code) {
                0 -> PERSONAL
                1 -> GROUP
                2 -> ENTIRE
                else -> PERSONAL
            }
        }
    }
}
