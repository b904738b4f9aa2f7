package me.hello.chatbot.listener

import android.service.notification.StatusBarNotification
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.allmsg.applist.AppList2Fragment
import me.hello.chatbot.allmsg.data.NotificationInfo
import me.hello.chatbot.allmsg.data.NotificationInfoData

internal suspend fun ChatbotNotificationListenerService.processPostedNotification(sbn: StatusBarNotification) {
    // This app's own notifications are neither stored nor spoken.
    if (sbn.packageName == this.application.packageName)
        return
    val sbnn = sbn.notification
    val packageName = sbn.packageName

    val findApp = AppList2Fragment.findOrAddApp(packageName)
    val nInfoData = NotificationInfo(findApp, sbnn)
    val notiAppDataClass = NotificationInfoData(
        package_name = sbn.packageName,
        app_label = nInfoData.app?.label,
        created_time = nInfoData.calendar.timeInMillis,
        ticker_text = nInfoData.ticker,
        subtext = nInfoData.subtext,
        content_title = nInfoData.contentTitle,
        content_text = nInfoData.contentText,
        content_info_text = nInfoData.contentInfoText,
        big_text = "",
    )
    // Every other notification is stored before the voice setting is checked, so it is logged even
    // when voice is off.
    val appDao = notiAppDatabase.getAppDao()
    appDao.insert(notiAppDataClass)

    if (SharedPref.voiceEnabled) speakVoiceProcess(sbn)
}
