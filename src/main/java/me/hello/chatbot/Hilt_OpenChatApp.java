package me.hello.chatbot;

import android.app.Application;

/**
 * Superclass of OpenChatApp that Hilt's processor generates for @HiltAndroidApp. Nothing is
 * injected anywhere in the app, so it adds nothing to Application.
 */
public abstract class Hilt_OpenChatApp extends Application {
}
