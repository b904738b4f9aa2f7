// Stand-in for the kotlin-android-extensions synthetic views of layout activity_onboarding.
package kotlinx.android.synthetic.main.activity_onboarding

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import me.hello.chatbot.R

val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.indicator: DotsIndicator get() = findViewById(R.id.indicator)
