package me.hello.chatbot

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.hello.chatbot.listener.ChatbotNotificationListenerService
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The app's start command (README): Robolectric hosts the app, launches the activity that the
 * manifest marks as LAUNCHER, follows the activities it starts, prints the texts the screen it ends
 * on shows and saves a picture of it to target/start-screen.png; on the onboarding it presses the
 * button, grants notification access as the system settings would, and shows the room list it goes on
 * to (target/hub-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("app: ${app.javaClass.name} started")
        var screen = follow(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName))
            ?: return println("no launcher activity in the build yet")
        show(screen, "target/start-screen.png")
        // the onboarding's button sends the user to the system's listener settings; access is granted there
        val button = screen.findViewById<View>(R.id.notificationButton) ?: return
        button.performClick()
        val settings = shadowOf(screen).nextStartedActivity
        println("open: ${settings.action}, grant notification access")
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, ChatbotNotificationListenerService::class.java).flattenToString())
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null)
        screen = follow(shadowOf(screen).nextStartedActivity) ?: return
        show(screen, "target/hub-screen.png")
    }

    /** Starts the activity of [start] and those it goes on to; gives the last. */
    private fun follow(start: Intent?): Activity? {
        val app = RuntimeEnvironment.getApplication()
        var intent = start
        var screen: Activity? = null
        while (intent != null) {
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?.let { ComponentName(it.packageName, it.name) } ?: return null
            println("start: ${component.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            ShadowLooper.idleMainLooper()
            intent = shadowOf(screen).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        return screen
    }

    /** Prints the texts [screen] shows and saves a picture of it to [file]. */
    private fun show(screen: Activity, file: String) {
        val root = screen.window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1080), maxOf(root.height, 1920), Bitmap.Config.ARGB_8888)
        root.measure(View.MeasureSpec.makeMeasureSpec(bitmap.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(bitmap.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, bitmap.width, bitmap.height)
        root.draw(Canvas(bitmap))
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to $file")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
