package me.hello.chatbot.analyze

import me.hello.chatbot.persistence.ChattingData
import me.hello.chatbot.persistence.ChattingDatabase

/**
 * Ranks the stored messages of one room ("" = every room): the senders by how many messages they
 * sent and the texts by how often they were received, most first. Runs on the caller's thread.
 */
fun analyzeInBackground(roomName: String, activity: ChatBotAnalyzeActivity) {
    val chattings = ChattingDatabase.getInstance(activity).chattingDao().getAllChattings()
        .filter { roomName.isEmpty() || it.room == roomName }

    fun rank(key: (ChattingData) -> String) = chattings.groupingBy(key).eachCount()
        .map { AnalyzeData(it.key, it.value, roomName) }
        .sortedByDescending { it.count }
        .toCollection(ArrayList())

    activity.userList = rank { it.name }
    activity.messageList = rank { it.text }
}
