package me.hello.chatbot.alarm;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Superclass of AlarmMainActivity that Hilt's processor generates for @AndroidEntryPoint. Nothing
 * is injected into the activity, so it adds nothing to AppCompatActivity.
 */
public abstract class Hilt_AlarmMainActivity extends AppCompatActivity {
}
