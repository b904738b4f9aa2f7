/*
 * Drives the app's screens under Robolectric and checks what they visibly do: pattern lock setup,
 * billing state before and after a purchase broadcast, the theme apply intent, the gallery viewer,
 * the licence list, the guide screen and the premium screen's failure toast. Most tests build an
 * activity, idle the main looper so posted work runs, click a view, and then read the started
 * intent, the latest toast or the latest dialog from Robolectric's shadows.
 */
package me.hello.chatbot.setting

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.andrognito.patternlockview.PatternLockView
import me.hello.chatbot.R
import me.hello.chatbot.alarm.billing.BillingPrefs
import me.hello.chatbot.billing.BillingActivity
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.gallery.GalleryActivity
import me.hello.chatbot.guide.GuideActivity
import me.hello.chatbot.opensource.OpenSourceActivity
import me.hello.chatbot.premium.PremiumActivity
import me.hello.chatbot.theme.ThemeMainActivity
import me.hello.chatbot.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShellScreensTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Touches the dots (index = row * 3 + column) in order, as one stroke. */
    private fun draw(lock: PatternLockView, vararg dots: Int) {
        val time = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, dot ->
            val x = (dot % 3 + 0.5f) * lock.width / 3
            val y = (dot / 3 + 0.5f) * lock.height / 3
            // The first dot starts the stroke with ACTION_DOWN; the others extend it with
            // ACTION_MOVE.
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
        }
        // ACTION_UP ends the stroke, so the view treats the dots as one finished pattern.
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun patternIsSavedAfterTwoMatchingDrawsAndRefusedAfterDifferentOnes() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val lock = setting.findViewById<PatternLockView>(R.id.patter_lock_view)
        setting.findViewById<View>(R.id.patternSettingButton).performClick()
        // Lets the work posted after the button click run before the first stroke.
        shadowOf(setting.mainLooper).idleFor(Duration.ofMillis(100))
        draw(lock, 0, 1, 2)
        draw(lock, 0, 1, 2)
        // Dots 0, 1, 2 are saved as "012".
        assertTrue(SharedHelper.isValidPattern("012"))
        assertEquals(View.GONE, setting.findViewById<View>(R.id.patternLockLayout).visibility)

        setting.findViewById<View>(R.id.patternSettingButton).performClick()
        // The first draw of a new pattern only asks for the same pattern again.
        draw(lock, 0, 4, 8)
        assertEquals(setting.getString(R.string.text_same_pattern), setting.findViewById<android.widget.TextView>(R.id.guideTextView).text)
        draw(lock, 2, 4, 6)
        // A second draw that differs is rejected with a toast, and the earlier pattern stays
        // saved.
        assertEquals(setting.getString(R.string.text_not_match_pattern), ShadowToast.getTextOfLatestToast())
        assertTrue(SharedHelper.isValidPattern("012"))
    }

    @Test
    fun billingStaysUnpaidWithoutStoreAndIsPaidOnlyByAPurchaseUpdate() {
        // With no billing store to bind to, setting up the screen leaves the user free and not
        // premium.
        Robolectric.buildActivity(BillingActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertTrue(isFreeApp())
        assertFalse(BillingPrefs(app).isPremium)

        val purchase = """{"productId":"monthly_adfree","purchaseState":0,"purchaseToken":"token-1","acknowledged":true}"""
        // The purchase arrives as a PURCHASES_UPDATED broadcast with response code 0; handling it
        // saves the token and turns premium on.
        app.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 0)
            .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf(purchase))
            .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf("signature")))
        ShadowLooper.idleMainLooper()
        assertEquals("token-1", SharedHelper.getPurhcaseToken())
        assertFalse(isFreeApp())
        assertTrue(BillingPrefs(app).isPremium)
    }

    @Test
    fun themeApplySendsKakaoTalksThemeIntent() {
        // The messenger's package is registered as installed before the theme screen is built.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kakao.talk" })
        val theme = Robolectric.buildActivity(ThemeMainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        theme.findViewById<View>(R.id.apply).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("kakaotalk://settings/theme/${app.packageName}", shadowOf(theme).nextStartedActivity.dataString)
    }

    @Test
    fun galleryShowsImagesAndOpensViewerAtTappedOne() {
        val images = arrayListOf("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg")
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java,
            Intent(app, GalleryActivity::class.java).putStringArrayListExtra("images", images)).setup().get()
        ShadowLooper.idleMainLooper()
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, grid.adapter!!.itemCount)
        // The ad container stays hidden on this screen.
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.ad_view_container4).visibility)
        // Clicking the third cell opens a dialog whose pager starts at that cell's index, 2.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, findPager(ShadowDialog.getLatestDialog().window!!.decorView)!!.currentItem)
    }

    /**
     * Depth-first search of the view tree for the first ViewPager; returns null when there is
     * none.
     */
    private fun findPager(view: View): ViewPager? = view as? ViewPager
        ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findPager(g.getChildAt(it)) } }

    @Test
    fun licenceRowOpensItsLicence() {
        val screen = Robolectric.buildActivity(OpenSourceActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val list = screen.findViewById<RecyclerView>(R.id.openSourceList)
        // The first row's button starts an intent whose data is that library's licence URL.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.checkButton).performClick()
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun guideHidesAdForFreeUserAndOpensListenerSettings() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // In this build the ad frame is hidden and the messenger-only guide is shown.
        assertEquals(View.GONE, guide.findViewById<View>(R.id.adFrameLayout).visibility)
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.onlyKatalkGuideLayout).visibility)
        guide.findViewById<View>(R.id.notificationPermissionView).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(guide).nextStartedActivity.action)
    }

    @Test
    fun premiumReportsBillingErrorWhenStoreCannotBeBound() {
        // Every bindService call now throws, so the screen cannot reach the billing store and
        // reports that with a toast.
        shadowOf(app).setThrowInBindService(SecurityException("no store"))
        Robolectric.buildActivity(PremiumActivity::class.java).setup()
        assertEquals(app.getString(R.string.fail_load_billing_state), ShadowToast.getTextOfLatestToast())
    }
}
