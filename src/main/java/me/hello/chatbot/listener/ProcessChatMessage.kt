/*
 * Turns one incoming chat notification into a ChattingData record and fills in its image and icon.
 * Image and icon files go under a directory named by a string resource. The record is then handed
 * to saveMessage and showNotification. After that, replyMessage runs once for each reply action
 * that is present.
 */
package me.hello.chatbot.listener

import android.app.Notification
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import me.hello.chatbot.R
import me.hello.chatbot.extensions.save
import me.hello.chatbot.persistence.ChattingDao
import me.hello.chatbot.persistence.ChattingData

internal suspend fun ChatbotNotificationListenerService.processChatMessage(
    username: String,
    roomName: String,
    text: String,
    createTime: Long,
    extras: Bundle,
    contentImageBitmap: Bitmap?,
    contentImageFileName: String,
    chattingDao: ChattingDao,
    userIconBitmap: Bitmap?,
    iconFileName: String,
    act: Notification.Action? = null,
    act_q: NotificationCompat.Action? = null,
) {
    val chattingData = ChattingData(
        name = username,
        room = roomName,
        text = text,
        createTime = createTime,
    )
    val directoryUnderExternalDir = this.getString(R.string.directoryname)

    // line sticker
    val lineStickerImageUrl = extras.getString("line.sticker.url") ?: ""

    // A content bitmap takes priority over a sticker URL. When neither is present, image is left
    // as ChattingData sets it.
    when {
        (contentImageBitmap != null) -> run {
            Log.e("test", "image bitmap not null!! " + contentImageBitmap.toString()
                    + " " + contentImageBitmap.allocationByteCount.toLong())
            chattingData.image = save(
                this.context,
                contentImageBitmap,
                "/${directoryUnderExternalDir}/imagetex/",
                contentImageFileName,
            )
        }
        lineStickerImageUrl.isNotEmpty() -> chattingData.image = lineStickerImageUrl
    }

    val user = chattingDao.getChattingByName(username)

    // A new icon file is written only when the stored record for this name has no icon and a
    // bitmap arrived. Otherwise the stored icon is reused, even if it is empty. With no stored
    // record, the icon is an empty string.
    chattingData.icon = when {
        (user?.icon.isNullOrEmpty() && userIconBitmap != null) -> {
            save(
                this.context,
                userIconBitmap,
                "/${directoryUnderExternalDir}/icon/",
                iconFileName,
            )
        }
        (user != null) -> user.icon
        else -> ""
    }
    saveMessage(chattingDao, roomName, chattingData.icon, text, createTime, chattingData)
    showNotification(userIconBitmap, chattingData)

    // The two checks are independent, so when both action types are present replyMessage is called
    // twice, once with each.
    if (act_q!=null)    replyMessage(chattingDao, roomName, text, act_q, null, username)
    if (act!=null)  replyMessage(chattingDao, roomName, text, null, act, username)
}
