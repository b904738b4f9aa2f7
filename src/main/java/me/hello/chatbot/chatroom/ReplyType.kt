/*
 * String tags for a reply's scope; HistoryAdapter treats GROUP_TYPE as applying to every room.
 */
package me.hello.chatbot.chatroom

const val CHATROOM_TYPE = "chatroom"
const val GROUP_TYPE = "group"
const val SEND_GROUP_KATALK = "send_group_katalk"


const val CHAT_TYPE = "chat";
const val CHAT_ALL_TYPE = "all";
const val CHAT_SPECIFIC_TYPE = "specific";
