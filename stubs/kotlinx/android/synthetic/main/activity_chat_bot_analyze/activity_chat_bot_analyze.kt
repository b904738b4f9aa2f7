// Stand-in for the kotlin-android-extensions synthetic views of layout activity_chat_bot_analyze.
package kotlinx.android.synthetic.main.activity_chat_bot_analyze

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import me.hello.chatbot.R
import me.hello.chatbot.avatarview.AvatarView

/**
 * Calls findViewById on every read, while the plugin's synthetic property keeps views it has found
 * in a per-Activity cache.
 */
val Activity.userButton: View get() = findViewById(R.id.userButton)
val Activity.textButton: View get() = findViewById(R.id.textButton)
val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.filterTextView: TextView get() = findViewById(R.id.filterTextView)
val Activity.shareButton: View get() = findViewById(R.id.shareButton)
val Activity.analyzeRecyclerView: RecyclerView get() = findViewById(R.id.analyzeRecyclerView)
val Activity.totalLayout: View get() = findViewById(R.id.totalLayout)
val Activity.loadingLayout: View get() = findViewById(R.id.loadingLayout)
val Activity.avatarView: AvatarView get() = findViewById(R.id.avatarView)
val Activity.emptyTextView3: TextView get() = findViewById(R.id.emptyTextView3)
val Activity.pieChart: PieChart get() = findViewById(R.id.pieChart)
