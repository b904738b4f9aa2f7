/*
 * Shows a list of Quiz rows in a RecyclerView. The caller fills items and sets listeners. Each row
 * is inflated from quiz_command_raw, and CommandViewHolder fills its text views. Tapping a row
 * opens QuizDetailActivity for that quiz, and the delete button hands the quiz to deleteAction.
 */
package me.hello.chatbot.quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.persistence.Quiz

class QuizAdapter(val context: Context) : RecyclerView.Adapter<QuizAdapter.CommandViewHolder>() {
    /**
     * The adapter does not announce changes to this list, so whoever changes it must call a notify
     * method for the rows to update.
     */
    var items = mutableListOf<Quiz>()

    override fun getItemCount(): Int { //barding할때 갯체수를 가져옴
        return items.size
    }
    /**
     * Null until set, and calls go through ?. so an unset action does nothing.
     */
    var onOffAction : ((Quiz, Boolean) -> Unit)? = null
    //set 한 액션을 내보내준다.
    fun setOnOffActionListener(onOffAction: (Quiz, Boolean) -> Unit){
        this.onOffAction = onOffAction
    }
    /**
     * The delete button calls this with the row's quiz and true.
     */
    var deleteAction : ((Quiz, Boolean) -> Unit)? = null
    //set 한 액션을 내보내준다.
    fun setDeleteActionListener(deleteAction: (Quiz, Boolean) -> Unit){
        this.deleteAction = deleteAction
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandViewHolder {
        // attachToRoot is false, so RecyclerView attaches the view itself while the parent still
        // supplies its layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.quiz_command_raw, parent, false)
        return CommandViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuizAdapter.CommandViewHolder, position: Int) {
        holder.bind(items[position]) //바인드를 빼놓음
    }

    /**
     * inner, so bind can reach the adapter's deleteAction. The views are looked up once per holder
     * and reused each time it is rebound.
     */
    inner class CommandViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val examinerTextView = view.findViewById<TextView>(R.id.examinerTextView)
        val examsignTextView = view.findViewById<TextView>(R.id.examsignTextView)
        val quizTextView = view.findViewById<TextView>(R.id.quizTextView)
        val answerTextView = view.findViewById<TextView>(R.id.answerTextView)
        val okMessageTextView = view.findViewById<TextView>(R.id.okMessageTextView)
        val okpersonTextView = view.findViewById<TextView>(R.id.okpersonTextView)
        val quizDelete = view.findViewById<Button>(R.id.quizDelete)

        /**
         * Both click listeners are set again on every bind, so a recycled holder acts on its
         * current quiz and not on the one it showed before.
         */
        fun bind(quiz: Quiz) {
            view.setOnClickListener {
                // The detail screen gets the quiz's id together with its createTime.
                QuizDetailActivity.startWithCommandId(view.context, quiz.id, quiz.createTime)
            }

            examinerTextView.text = quiz.examiner
            examsignTextView.text = quiz.examsign
            quizTextView.text = quiz.quiz
            answerTextView.text = quiz.answer
            okMessageTextView.text = quiz.okmessage
            okpersonTextView.text = quiz.okperson
            quizDelete.setOnClickListener {
                deleteAction?.invoke(quiz, true)
            } //delete
            if(quiz.isOn){

            } else {
            }   //on off

        }} }
