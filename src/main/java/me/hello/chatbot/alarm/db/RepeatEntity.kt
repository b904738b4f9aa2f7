package me.hello.chatbot.alarm.db

class RepeatEntity(
        var alarmID: Int,
        var repeatDay: Int
)
