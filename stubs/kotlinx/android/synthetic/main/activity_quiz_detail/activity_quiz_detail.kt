// Stand-in for the kotlin-android-extensions synthetic views of layout activity_quiz_detail (plugin unusable with Kotlin 1.9).
package kotlinx.android.synthetic.main.activity_quiz_detail

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import me.hello.chatbot.R

/**
 * Looks the view up anew on each access instead of using the per-Activity view cache that the
 * plugin's synthetic properties keep.
 */
val Activity.selectedPlatformTextView: TextView get() = findViewById(R.id.selectedPlatformTextView)
val Activity.quizDeleteButton: View get() = findViewById(R.id.quizDeleteButton)
val Activity.quizBackButtonImageView: View get() = findViewById(R.id.quizBackButtonImageView)
val Activity.quizCompleteButton: View get() = findViewById(R.id.quizCompleteButton)
val Activity.examinerEditTextView: EditText get() = findViewById(R.id.examinerEditTextView)
val Activity.answerResponseEditText: EditText get() = findViewById(R.id.answerResponseEditText)
val Activity.examsignEditText: EditText get() = findViewById(R.id.examsignEditText)
val Activity.answerEditText: EditText get() = findViewById(R.id.answerEditText)
val Activity.quizEditText: EditText get() = findViewById(R.id.quizEditText)
val Activity.receiveEditText: EditText get() = findViewById(R.id.receiveEditText)
val Activity.replyEditTExt: EditText get() = findViewById(R.id.replyEditTExt)
