package me.hello.chatbot.chatutils.commons.models

/**
 * A chat room as DialogsListAdapter shows it.
 */
interface IDialog<MESSAGE : IMessage> {
    val id: String
    val dialogPhoto: String
    val dialogName: String
    val users: List<IUser>
    val unreadCount: Int

    fun getLastMessage(): MESSAGE?

    fun setLastMessage(message: MESSAGE)
}
