package me.hello.chatbot.chatroom.reply

/**
 * Told the name of the room picked in FindRoomAdapter.
 */
fun interface OnFindRoomClickListener {
    fun onItemClick(roomName: String)
}
