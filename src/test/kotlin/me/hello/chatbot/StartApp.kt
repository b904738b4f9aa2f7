package me.hello.chatbot

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
 * manifest marks as LAUNCHER, follows the activities it starts, prints the texts the last screen
 * shows and saves a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("app: ${app.javaClass.name} started")
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var screen: android.app.Activity? = null
        while (intent != null) {
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?.let { android.content.ComponentName(it.packageName, it.name) }
            if (component == null) return println("no launcher activity in the build yet")
            println("start: ${component.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<android.app.Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            ShadowLooper.idleMainLooper()
            intent = shadowOf(screen).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        val root = (screen ?: return).window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1080), maxOf(root.height, 1920), Bitmap.Config.ARGB_8888)
        root.measure(View.MeasureSpec.makeMeasureSpec(bitmap.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(bitmap.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, bitmap.width, bitmap.height)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/start-screen.png")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
