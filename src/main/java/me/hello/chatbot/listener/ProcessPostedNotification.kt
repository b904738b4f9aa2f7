/*
 * Stores a summary of each notification posted by another app in the notification database. When
 * voice is enabled in SharedPref, it also passes the notification to speech.
 */
package me.hello.chatbot.listener

import android.service.notification.StatusBarNotification
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.allmsg.applist.AppList2Fragment
import me.hello.chatbot.allmsg.data.NotificationInfo
import me.hello.chatbot.allmsg.data.NotificationInfoData

internal suspend fun ChatbotNotificationListenerService.processPostedNotification(sbn: StatusBarNotification) {
    // The app's own notifications stop here, so they are never stored or spoken.
    if (sbn.packageName == this.application.packageName)
        return
    val notification = sbn.notification
    val packageName = sbn.packageName

    val findApp = AppList2Fragment.findOrAddApp(packageName)
    val nInfoData = NotificationInfo(findApp, notification)
    // iconUri is always stored as null, and appLabel is null when the wrapper holds no app.
    val notiAppDataClass = NotificationInfoData(
        packageName = sbn.packageName,
        appLabel = nInfoData.app?.label,
        time = nInfoData.calendar.timeInMillis,
        ticker = nInfoData.ticker,
        subtext = nInfoData.subtext,
        contentTitle = nInfoData.contentTitle,
        contentText = nInfoData.contentText,
        contentInfoText = nInfoData.contentInfoText,
        iconUri = null,
    )
    val appDao = notiAppDatabase.appDao
    appDao.insert(notiAppDataClass)

    if (SharedPref.getVoiceEnabled()) speakVoiceProcess(sbn)
}
