/*
 * Holds one record's area and type text, its contract strings and an info string.
 */
package me.hello.chatbot.realestate

data class DanjiItem(
    val areaAndType: String,
    val contractList: List<String>,
    val danjiInfo: String
) {
    override fun toString(): String {
        return "TestItem(areaAndType='$areaAndType', contractList=$contractList, danjiInfo='$danjiInfo')"
    }
}
