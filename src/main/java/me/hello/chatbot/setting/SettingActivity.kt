/*
 * Runs a settings screen that links each row to an action: setting or removing an unlock pattern,
 * turning message notifications on or off, opening billing, sharing, rating, help, email, privacy
 * text and an open chat room. showPatternView styles and shows a pattern overlay, then registers
 * the listener. The listener keeps the first drawing in patternTempSet and saves only when a
 * second drawing matches it. detachPatternView hides the overlay and empties patternTempSet; the
 * cancel button, the back key and a successful save all call it, so every new opening starts from
 * the first drawing.
 */
package me.hello.chatbot.setting

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.andrognito.patternlockview.utils.ResourceUtils
import com.bumptech.glide.Glide

import me.hello.chatbot.BaseActivity
import me.hello.chatbot.OnBoardingActivity
import me.hello.chatbot.R
import me.hello.chatbot.billing.BillingActivity
import me.hello.chatbot.extensions.showSubscriptionPage
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.getAppType

class SettingActivity: BaseActivity() {

    /**
     * Holds the first completed drawing until it is confirmed. While it is empty, the next
     * completed drawing is treated as the first one.
     */
    private var patternTempSet=""
    /**
     * Assigned only in showPatternView; the listener is registered there too, so its callbacks run
     * only after the assignment.
     */
    private lateinit var mPatternLockView:PatternLockView
    /**
     * Only onComplete changes state; the other three callbacks just log.
     */
    private val mPatternLockViewListener=object:PatternLockViewListener{
        override fun onStarted() {
            Log.d(javaClass.name, "Pattern drawing started")
        }

        override fun onProgress(progressPattern: List<PatternLockView.Dot>) {
            Log.d(javaClass.name, "Pattern progress: " + PatternLockUtils.patternToString(
                mPatternLockView,
                    progressPattern
                ))

        }

        // Suppose the first drawing yields string S. A second drawing equal to S saves S and
        // closes the overlay. Any other string keeps S stored, clears the grid and asks again, so
        // only the confirmation has to be repeated.
        override fun onComplete(pattern: List<PatternLockView.Dot>) {
            val patternString=PatternLockUtils.patternToString(
                mPatternLockView,
                    pattern
                )
            Log.d(javaClass.name, "Pattern complete: "+patternString)
            // First drawing is kept and must be repeated to be saved
            if(patternTempSet.isEmpty()){
                patternTempSet=patternString
                // The grid is cleared so the confirming drawing starts from an empty view, and the
                // guide text switches to ask for the same pattern.
                mPatternLockView.clearPattern()
                findViewById<TextView>(R.id.guideTextView).setText(getString(R.string.text_same_pattern))
            }else{
                if(patternString==patternTempSet){
                    // Saving happens only here, after two equal drawings; the overlay is then
                    // closed and the temporary value is emptied.
                    SharedHelper.savePattern(patternString)
                    detachPatternView()
                    Toast.makeText(this@SettingActivity, getString(R.string.text_complete_pattern), Toast.LENGTH_SHORT).show()
                }else{
                    findViewById<TextView>(R.id.guideTextView).setText(getString(R.string.text_request_same_pattern))
                    mPatternLockView.clearPattern()
                    Toast.makeText(this@SettingActivity, getString(R.string.text_not_match_pattern), Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun onCleared() {
            Log.d(javaClass.name, "Pattern has been cleared")
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TextView>(R.id.patternSettingButton).setOnClickListener{
            showPatternView()
        }
        findViewById<ImageView>(R.id.cancelPatternSettingButton).setOnClickListener {
            detachPatternView()
        }
        findViewById<TextView>(R.id.removeAdButton).setOnClickListener {
            startActivity(Intent(it.context,BillingActivity::class.java))
        }
        // The switch is set from the stored value before its listener is attached, so this initial
        // set does not write the value back.
        findViewById<Switch>(R.id.appNotificationSwitch).isChecked=SharedHelper.getMessageNotificationEnabled()
        findViewById<Switch>(R.id.appNotificationSwitch).setOnCheckedChangeListener{_,isOn->
            SharedHelper.setMessageNotificationEnabled(isOn)
        }
        findViewById<TextView>(R.id.shareTextView).setOnClickListener {
            clickShare()
        }
        findViewById<TextView>(R.id.reviewTextView).setOnClickListener {
            clickReview()
        }

        // The dialog's negative button opens the subscription management page through
        // showSubscriptionPage. The positive button only dismisses the dialog.
        findViewById<TextView>(R.id.subscriptionTextView2).setOnClickListener{
            MaterialDialog(this)
                    .message(text="정기 결제 중단을 원하시는 경우, 아래 버튼을 눌러 하실 수 있습니다.")
                    .negativeButton(R.string.dialog_subscription) {
                        showSubscriptionPage()
                    }
                    .positiveButton(R.string.dialog_ok)
                    .show()
        }
        findViewById<TextView>(R.id.helperTextView).setOnClickListener {
            showHelper()
        }
        findViewById<TextView>(R.id.sendEmailTextView).setOnClickListener {
            sendEmail()
        }

        // This and removeAdButton both open BillingActivity.
        findViewById<TextView>(R.id.premiumView).setOnClickListener {
            startActivity(Intent(this, BillingActivity::class.java))
        }
        findViewById<TextView>(R.id.privacyTextView).setOnClickListener {
            MaterialDialog(this)
                    .message(text=getString(R.string.privacy_text))
                    .positiveButton(null,getString(R.string.text_confirm))
                    .show()
        }
        // For the "line" app type the room is not opened: a toast appears and the handler returns
        // early. Every other type goes on to showOpenChat.
        findViewById<TextView>(R.id.openChatTextView).setOnClickListener{
            if(getAppType(it.context)=="line"){
                Toast.makeText(this, getString(R.string.main_menu_openchat_ready), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showOpenChat()
        }
        findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            onBackPressed()
        }
        // Removes the stored pattern and hides the overlay, with a toast as confirmation.
        findViewById<TextView>(R.id.deletePatternSettingButton).setOnClickListener {
            SharedHelper.removePatterLock()
            Toast.makeText(this, getString(R.string.text_remove_pattern), Toast.LENGTH_SHORT).show()
            findViewById<LinearLayout>(R.id.patternLockLayout).visibility=View.GONE
        }

    }

    /**
     * The message is the app name, a short text and a store listing URL built from packageName, so
     * it points to whichever package is running. The chooser lets the user pick the target app.
     */
    private fun clickShare() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type="text/plain"
        val message=getString(R.string.feel_free_message)
        intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.appname)+" "+ message + " \nhttps://play.google.com/store/apps/details?id=" + this.packageName)
        val pickerIntent = Intent.createChooser(intent, getString(R.string.text_share))
        startActivity(pickerIntent)
    }
    /**
     * While the overlay is visible, back closes it and drops any half-set pattern instead of
     * leaving the screen.
     */
    override fun onBackPressed() {
        if(findViewById<LinearLayout>(R.id.patternLockLayout).visibility==View.VISIBLE){
            detachPatternView()
        }else{
            super.onBackPressed()
        }
    }

    /**
     * The message/rfc822 type narrows the chooser to apps that handle mail. The subject is the app
     * name joined directly to the inquiry text, with no separator.
     */
    fun sendEmail() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appname)+ getString(R.string.text_inquiry_email))
        startActivity(Intent.createChooser(emailIntent, getString(R.string.text_inquiry)))
    }

    /**
     * Tags the launch with the extra "from" set to "chat".
     */
    private fun showHelper() {
        val intent=Intent(this,OnBoardingActivity::class.java)
        intent.putExtra("from","chat")
        startActivity(intent)
    }

    private fun showOpenChat() {
        val kakaoOpenChatLink="https://openchat.example/o/chatroom"
        startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(kakaoOpenChatLink)))
    }

    /**
     * Tries the market: scheme first, which is handled by the store app. If no activity resolves
     * it, the ActivityNotFoundException is caught and the same listing opens as a web URL.
     */
    private fun clickReview() {

        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * Emptying patternTempSet here is what makes the next drawing count as the first one again.
     */
    private fun detachPatternView() {
        findViewById<LinearLayout>(R.id.patternLockLayout).visibility=View.GONE
        patternTempSet=""
    }

    /**
     * The value "katok" gets its own colour and icon. Any other app type value falls into the else
     * branch.
     */
    private fun showPatternView() {
        findViewById<LinearLayout>(R.id.patternLockLayout).visibility=View.VISIBLE
        val appType=getAppType(this)
        if(appType=="katok"){
            findViewById<LinearLayout>(R.id.patternLockLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.katalk))
            Glide.with(this).load(R.mipmap.ic_launcher_katok).into(findViewById<ImageView>(R.id.profile_image))
        }else{
            findViewById<LinearLayout>(R.id.patternLockLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.line))
            Glide.with(this).load(R.mipmap.ic_launcher_lines).into(findViewById<ImageView>(R.id.profile_image))
        }
        // The whole view setup runs again on every opening. Sizes come from dimension resources
        // converted to pixels, and a dot count of 3 gives three dots per side.
        mPatternLockView=findViewById<PatternLockView>(R.id.patter_lock_view)
        mPatternLockView.setDotCount(3);
        mPatternLockView.setDotNormalSize(ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_size).toInt());
        mPatternLockView.setDotSelectedSize(ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_selected_size).toInt());
        mPatternLockView.setPathWidth(ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_path_width).toInt());
        mPatternLockView.setAspectRatioEnabled(true);
        mPatternLockView.setAspectRatio(2);
        mPatternLockView.setViewMode(0);
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);
        // The correct state colour is white, and stealth mode is off, so the drawn path stays
        // visible.
        mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        mPatternLockView.setInStealthMode(false);
        mPatternLockView.setTactileFeedbackEnabled(true);
        mPatternLockView.setInputEnabled(true);
        // The overlay can be opened again: the listener is dropped first so it is added only once.
        mPatternLockView.removePatternLockListener(mPatternLockViewListener);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
    }
}
