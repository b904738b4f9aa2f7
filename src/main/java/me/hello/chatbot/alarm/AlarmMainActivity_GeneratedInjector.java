package me.hello.chatbot.alarm;

/**
 * Implemented by OpenChatApp_HiltComponents.ActivityC, so the activity component performs
 * AlarmMainActivity member injection.
 */
public interface AlarmMainActivity_GeneratedInjector {
  void injectAlarmMainActivity(AlarmMainActivity alarmMainActivity);
}
