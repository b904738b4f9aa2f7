/*
 * Lists saved auto-reply rules in a RecyclerView, one row per Reply in replys. Each bound row
 * shows the rule's match mode, target room, sender filter, trigger text and reply text. Each row
 * also wires three actions: delete removes the rule from the database off the main thread and then
 * from the list, modify hands the Reply to the caller's modifyBlock, and the switch writes the new
 * on/off state back to the database. The caller fills replys and notifies the adapter, since
 * getItemCount reads the list's size directly.
 */
package me.hello.chatbot.chatroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.angads25.toggle.widget.LabeledSwitch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hello.chatbot.R
import me.hello.chatbot.persistence.ChattingDatabase
import me.hello.chatbot.persistence.reply.Reply

/**
 * modifyBlock receives the tapped Reply as is; whatever editing follows is up to the caller.
 */
class HistoryAdapter(
    val context: Context,
    private val chattingDatabase: ChattingDatabase,
    val modifyBlock: (Reply) -> Unit
) :
    RecyclerView.Adapter<HistoryAdapter.HistoryHolder>() {

    inner class HistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val deleteImageView = itemView.findViewById<ImageView>(com.allabout.katok.R.id.deleteImageView)
         val modifyImageView = itemView.findViewById<ImageView>(R.id.modifyImageView)
        val botOnOffSwitchButton =
            itemView.findViewById<LabeledSwitch>(com.allabout.katok.R.id.botOnOffSwitchButton)
        val senderNameTextView = itemView.findViewById<TextView>(R.id.senderNameTextView2)
        val wordContainTextView = itemView.findViewById<TextView>(R.id.wordContainTextView)
        val replyTextTextView = itemView.findViewById<TextView>(com.allabout.katok.R.id.replyTextTextView)
        val typeTextView = itemView.findViewById<TextView>(R.id.typeTextView)
        val replyTargetTextView = itemView.findViewById<TextView>(R.id.replyTargetTextView)
        val replyTargetTypeTextView =
            itemView.findViewById<TextView>(R.id.replyTargetTypeTextView)
        val groupLayout = itemView.findViewById<LinearLayout>(R.id.groupLayout2)
    }

    /**
     * Rows are built straight from this list, so a caller that replaces or edits it must call a
     * notify method for the screen to match.
     */
    var replys = mutableListOf<Reply>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_reply_history, parent, false)

        return HistoryHolder(v)
    }

    override fun getItemCount(): Int {
        return replys.size
    }

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
        // The listeners below capture this Reply object, so a later tap acts on the rule bound
        // here rather than on a position.
        val reply = replys[position]

        holder.deleteImageView.setOnClickListener {
            // The database delete runs on Dispatchers.Default, then the list removal, refresh and
            // toast resume on Main, so the row disappears only after the delete call returns.
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.Default) {
                    chattingDatabase.chattingDao().deleteReplyById(reply.id)
                }
                replys.remove(reply)
                notifyDataSetChanged()
                Toast.makeText(
                    holder.itemView.context,
                    context.getString(R.string.auto_reply_removed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // An empty wordcontain means the rule is an exact match on wordequals. For example,
        // wordcontain "" and wordequals "hi" shows the match label with "hi" as the trigger.
        val title = if (reply.wordcontain.isEmpty())
            context.getString(R.string.historyadapter_match)
        else
            context.getString(R.string.historyadapter_contain)
        holder.replyTargetTypeTextView.text = title

        // 특정 채팅방인 경우에는 그 채팅방의 이름이, 모든 채팅방인 경우에는 “모든 채팅방”으로 표시되게
        holder.typeTextView.text =
            if (reply.type == GROUP_TYPE) context.getString(R.string.text_all_room) else
                reply.roomname


        holder.modifyImageView.setOnClickListener {
            modifyBlock(reply)
        }

        // The Reply held in replys is changed in place before saving, so the list and the database
        // get the same isOn value.
        holder.botOnOffSwitchButton.setOnToggledListener { _, isOn ->
            reply.isOn = isOn
            GlobalScope.launch(Dispatchers.IO) {
                chattingDatabase.chattingDao().updateReply(reply)
            }
        }
        // Set on every bind because recycled views may still show another row's switch state.
        holder.botOnOffSwitchButton.isOn = reply.isOn

        // The sender block is hidden when nickNameContain is empty or only whitespace, though its
        // text is still set below.
        holder.groupLayout.visibility = if (reply.nickNameContain.isNotBlank()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.senderNameTextView.text = reply.nickNameContain

        // Uses the same emptiness test as the title above to pick which trigger string to display.
        holder.wordContainTextView.text =
            if (reply.wordcontain.isEmpty()) reply.wordequals else reply.wordcontain
        holder.replyTextTextView.text = reply.replytext
    }
}
