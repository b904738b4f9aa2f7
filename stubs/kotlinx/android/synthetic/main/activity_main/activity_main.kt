// Stand-in for the kotlin-android-extensions synthetic views of layout activity_main (plugin unusable with Kotlin 1.9).
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.hello.chatbot.R

val Activity.bottom_nav_view: BottomNavigationView get() = findViewById(R.id.bottom_nav_view)
val Activity.canReplyCountTextView: TextView get() = findViewById(R.id.canReplyCountTextView)
val Activity.testImageView: ImageView get() = findViewById(R.id.testImageView)
