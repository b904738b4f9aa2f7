package me.hello.chatbot.persistence.chat

data class DialogData(
    val dialogname: String,
    var images: String,
    var lastmessage: String,
    var unreadcount: Long = 0,
    var createTime: Long = 0,
    var userCount: Long = 0
) {
    /**
     * userCount is left out of this string.
     */
    override fun toString(): String {
        return "DialogData(dialogname='$dialogname', images=$images, lastmessage='$lastmessage', unreadcount=$unreadcount, createTime=$createTime)"
    }
}
