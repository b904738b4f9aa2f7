/*
 * Screen for creating, editing or deleting a quiz command. It is opened either bare, for a new
 * quiz, or with a commandId. onCreate reads that id, shows the delete button only when an id is
 * present, and wires the save and delete buttons to commandViewModel, which comes from
 * BaseCommandActivity. Saving builds a Quiz from the edit fields, keyed by the commandId or else
 * by a fresh UUID, and then closes the screen. Deleting removes the quiz by id and closes the
 * screen after a short delay.
 */
package me.hello.chatbot.quiz

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.ads.interstitial.InterstitialAd

import java.util.UUID

import kotlinx.android.synthetic.main.activity_quiz_detail.*

import me.hello.chatbot.R
import me.hello.chatbot.command.BaseCommandActivity
import me.hello.chatbot.data.PlatformType
import me.hello.chatbot.data.ReceiveMessageType
import me.hello.chatbot.data.ReplyTargetType
import me.hello.chatbot.persistence.Quiz

class QuizDetailActivity : BaseCommandActivity() {

    companion object {
        /**
         * Opens the screen for a result with request code 0 and no extras, so commandId reads as
         * null and the quiz is saved under a new UUID.
         */
        fun start(activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, QuizDetailActivity::class.java),
                0
            )
        }

        /**
         * Opens the screen on an existing quiz; the extra keys must match the ones read in
         * onCreate.
         */
        fun startWithCommandId(context: Context, commandId: String, createTime: Long) {

            context.startActivity(
                Intent(context, QuizDetailActivity::class.java).apply {

                    putExtra("commandId", commandId)
                    putExtra("createTime", createTime)

                })
        }
    }

    /**
     * Key of the quiz being edited; onCreate replaces the empty default with the extra, which is
     * null when the screen was opened without one.
     */
    var commandId: String? = ""

    var platformType: PlatformType? = null

    var receiveMessageType = ReceiveMessageType.CONTAIN

    var replyTargetType = ReplyTargetType.PERSONAL

    /**
     * Stored as the saved quiz's createTime unless it is 0, in which case the current time is
     * stored instead.
     */
    var createTime: Long = 0

    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_detail)


        with(intent.extras) {
            this@QuizDetailActivity.commandId = this?.getString("commandId")
        }

        selectedPlatformTextView.text =
            getString(PlatformType.getPlatformType(resources.getInteger(R.integer.platform_type)).platformLabel)
        platformType = PlatformType.getPlatformType(resources.getInteger(R.integer.platform_type))

        // A new quiz has nothing to delete, so the button is hidden when there is no id.
        quizDeleteButton.visibility = if (commandId.isNullOrBlank()) View.GONE else View.VISIBLE

        quizBackButtonImageView.setOnClickListener { view -> onBackPressed() }

        quizDeleteButton.setOnClickListener {
            this@QuizDetailActivity.commandId?.let {
                commandViewModel.deleteQuiz(it)
                Toast.makeText(this@QuizDetailActivity, "delete complete", Toast.LENGTH_SHORT)
                    .show()

                // The screen closes 500 ms after the delete is requested and the toast is shown.
                Handler().postDelayed({
                    finish()
                }, 500)
            }
        }

        quizCompleteButton.setOnClickListener { view ->
            Toast.makeText(view.context, "good", Toast.LENGTH_SHORT).show()

            // Empty fields are saved as empty strings, the failure message is fixed, okperson
            // starts empty and the quiz starts switched on.
            commandViewModel.insertQuiz(
                Quiz(
                    id = commandId ?: UUID.randomUUID().toString(),
                    examiner = examinerEditTextView.text.toString(),
                    okmessage = answerResponseEditText.text.toString(),
                    examsign = examsignEditText.text.toString(),
                    answer = answerEditText.text.toString(),
                    quiz = quizEditText.text.toString(),

                    createTime = if (createTime == 0L) System.currentTimeMillis() else createTime,
                    failmessage = "오답입니다",
                    okperson = "",
                    isOn = true
                )
            )

            // The observer does nothing, and finish runs right after it without waiting for the
            // insert result.
            commandViewModel.isInserted.observe(this, Observer { })
            finish()
        }


    }

    //UI interactions
    private fun updateViewWithReceiveMessageType() {

        // REPEAT echoes the received text as the reply and locks the field; EQUAL and CONTAIN
        // clear the reply and leave it editable.
        when (receiveMessageType) {
            ReceiveMessageType.EQUAL -> {
                replyEditTExt.text?.clear()
                replyEditTExt.isEnabled = true
            }
            ReceiveMessageType.CONTAIN -> {
                replyEditTExt.text?.clear()
                replyEditTExt.isEnabled = true
            }

            ReceiveMessageType.REPEAT -> {
                replyEditTExt.setText(receiveEditText.text)
                replyEditTExt.isEnabled = false
            }
        }
    }

    private fun showPopup(msg: String) {
        MaterialDialog(this).message(text = msg).positiveButton(R.string.dialog_ok).show()
    }

    private fun textChangedListener(view: TextView) = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Mirrors each change of the watched field into the given view.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            view.text = s
        }

    }
}
