// Stand-in for the kotlin-android-extensions synthetic views of layout activity_chat_display.
package kotlinx.android.synthetic.main.activity_chat_display

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import me.hello.chatbot.R
import me.hello.chatbot.ad.NativeLongView

/**
 * Each read repeats the findViewById lookup, whereas the plugin caches found views for each
 * Activity.
 */
val Activity.analyzeDateTextView2: TextView get() = findViewById(R.id.analyzeDateTextView2)
val Activity.adFrameLayout2: FrameLayout get() = findViewById(R.id.adFrameLayout2)
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.percentTextView: TextView get() = findViewById(R.id.percentTextView)
val Activity.stopAnalyzeButton: Button get() = findViewById(R.id.stopAnalyzeButton)
val Activity.chattingTextView: TextView get() = findViewById(R.id.chattingTextView)
val Activity.roomNameTextView: TextView get() = findViewById(R.id.roomNameTextView)
val Activity.userTextView: TextView get() = findViewById(R.id.userTextView)
val Activity.keywordTextView: TextView get() = findViewById(R.id.keywordTextView)
val Activity.loadingView: ContentLoadingProgressBar get() = findViewById(R.id.loadingView)
val Activity.userRatioButton: View get() = findViewById(R.id.userRatioButton)
val Activity.keywordRatioButton: View get() = findViewById(R.id.keywordRatioButton)
val Activity.timelineRatioButton: View get() = findViewById(R.id.timelineRatioButton)
val Activity.dayOfWeekRatioButton: View get() = findViewById(R.id.dayOfWeekRatioButton)
val Activity.firstTalkTextView: TextView get() = findViewById(R.id.firstTalkTextView)
val Activity.nativeLongView2: NativeLongView get() = findViewById(R.id.nativeLongView2)
val Activity.progressView2: ProgressBar get() = findViewById(R.id.progressView2)
