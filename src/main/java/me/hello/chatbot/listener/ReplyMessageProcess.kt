/*
 * Routes an incoming chat message to the first handler that accepts it, reports that handler's
 * event name and returns. With the default switch on, built-in commands are tried first in a fixed
 * order, then ChatGPT, then real estate. If none of them answers, switched-on stored replies are
 * split into group and per-room lists and sent by two IO coroutines on the caller's scope.
 */
package me.hello.chatbot.listener

import android.app.Notification
import android.util.Log
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.hello.chatbot.persistence.ChattingDao
import me.hello.chatbot.util.SharedHelper

suspend fun ChatbotNotificationListenerService.replyMessageProcess(
    scope: CoroutineScope,
    roomname: String,
    text: String,
    act: NotificationCompat.Action?,
    act2: Notification.Action?,
    username: String,
    chattingDao: ChattingDao
) {

    // With the default switch off, all built-in commands are skipped, leaving only ChatGPT, real
    // estate and stored replies.
    if (SharedHelper.getDefaultSwitch()) {
        Log.e("test", "default" + roomname + " " + text)
        // Order matters: the first handler that returns true sends its event and returns, so later
        // handlers never see the same text.
        if (getDefaultCommand(
                applicationContext,
                act,
                act2,
                text
            )
        ) { sendEvent("helpcommand", text); return }
        if (getNameGungHab(
                applicationContext,
                act,
                act2,
                text
            )
        ) { sendEvent("namegunghab", text); return }
        if (getPhoneGungHab(
                applicationContext,
                act,
                act2,
                text
            )
        ) { sendEvent("phonegunghab", text); return }
        if (replyRockPaperScissors(applicationContext, text, username, act, act2, chattingDao)) { sendEvent("rockpaperscissor", text); return }
        if(replyWeather(applicationContext, text, act, act2)) { sendEvent("weather", text); return }
        if (replyTime(applicationContext, text, act, act2)) { sendEvent("time", text); return}
        if (replyCryptoPrice(applicationContext, text, act, act2)) {sendEvent("crypto", text); return}
        // Food search runs only when the recommendation returns false, because || short-circuits.
        if (replyFoodRecommend(applicationContext, text, act, act2) || replyFoodSearch(applicationContext, text, act, act2)) {sendEvent("food", text); return}
    }

    if (checkReplyChatGpt(applicationContext, text, act, act2, username)) {
        try {
            val res = getKotRes()
            // While an earlier ChatGPT reply is still running, the user gets a busy message
            // instead of a second request, and the "chatgpt" event is still sent.
            if (isGptThingking) {
                sendSimpleMessage(
                    applicationContext,
                    act,
                    act2,
                    "현재 저는 할말을 생각중이에요.."
                )
            } else {
                isGptThingking = true
                replyChatGpt(
                    applicationContext,
                    text,
                    act,
                    act2,
                    res,
                    parentMessageId
                )
                // On an exception this line is skipped, and the catch below resets the flag
                // instead.
                isGptThingking = false
            }
            sendEvent("chatgpt", text)
        } catch (e: Exception) {
            // a failed ChatGPT reply is dropped without further replies; the next question is answered again
            isGptThingking = false
        }
        return
    } else if (replyRealEstate(applicationContext, text, act, act2, chattingDao)) {sendEvent("realestate", text); return}

    // Entries with isOn false are dropped here, so neither sender ever sees them.
    val allReplys = chattingDao.getAllReplys().filter { it.isOn }
    val groupReplies = allReplys.filter { it.type == "group" }
    val allList = allReplys.filter { it.type == "all" }
    // Only "all"-type entries whose roomname exactly equals this room are sent; group entries are
    // not filtered by room here.
    val chatReplies = allList.filter { it.roomname == roomname }

    // Both launches return at once, so this function ends without waiting, and the two sends run
    // concurrently.
    scope.launch(
        Dispatchers.IO, block = { sendGroupReplies(
            groupReplies,
            text,
            username,
            act,
            act2
        ) }
    )
    scope.launch(
        Dispatchers.IO,
        block = { sendChatReplies(
            chatReplies,
            text,
            username,
            act,
            act2
        ) }
    )

}
