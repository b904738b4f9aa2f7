/*
 * Edits the reply rules kept in the chatting database. Room names and stored rules load on the IO
 * dispatcher and are then handed to their adapters. Tapping a stored rule calls showReply, which
 * fills the form and records the rule in editingReply. saveReply then updates that rule instead of
 * inserting a new one. After a save, the form's texts are cleared and the list is read again.
 */
package me.hello.chatbot.chatroom.reply

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hello.chatbot.BaseActivity
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R
import me.hello.chatbot.chatroom.CHAT_ALL_TYPE
import me.hello.chatbot.chatroom.GROUP_TYPE
import me.hello.chatbot.chatroom.HistoryAdapter
import me.hello.chatbot.persistence.reply.Reply

/**
 * The user's reply rules: the bot's own switches, a form that adds or edits a rule, and the list
 * of stored rules. A rule of type "group" answers in every room, one of type "all" only in its room.
 */
class ReplySettingActivity : BaseActivity() {

    /**
     * Looked up on first use, after the activity has its application.
     */
    private val chattingDao by lazy { (application as OpenChatApp).chattingDatabase.chattingDao() }
    private lateinit var historyAdapter: HistoryAdapter
    private val findRoomAdapter = FindRoomAdapter()
    /**
     * An empty string means no room has been chosen yet.
     */
    private var selectedRoom = ""
    /**
     * Null while the form holds a new rule.
     */
    private var editingReply: Reply? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reply_setting)
        findViewById<View>(R.id.backImageView).setOnClickListener { finish() }

        // Tapping a stored rule loads it into the form for editing.
        historyAdapter = HistoryAdapter(this, (application as OpenChatApp).chattingDatabase) { reply ->
            showReply(reply)
        }
        findViewById<RecyclerView>(R.id.replyHistoryRecyclerView).adapter = historyAdapter

        findViewById<RecyclerView>(R.id.findRoomRecyclerView).adapter = findRoomAdapter
        findRoomAdapter.setItemClickListener { roomName -> selectRoom(roomName) }
        // Every text change re-filters the room picker.
        findViewById<EditText>(R.id.findRoomEditText).doAfterTextChanged {
            findRoomAdapter.updateTextChange(it.toString())
        }
        // The room picker is visible only while the rule targets one room.
        findViewById<RadioButton>(R.id.specificRoomRadioButton).setOnCheckedChangeListener { _, isChecked ->
            findViewById<View>(R.id.roomPickerLayout).visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // Any type other than GROUP_TYPE preselects the room from the extras. A missing room gives
        // "", which saveReply refuses until the user picks a room.
        if (intent.getStringExtra(EXTRA_TYPE) != GROUP_TYPE) {
            findViewById<RadioButton>(R.id.specificRoomRadioButton).isChecked = true
            selectRoom(intent.getStringExtra(EXTRA_ROOM) ?: "")
        }
        findViewById<View>(R.id.saveReplyButton).setOnClickListener { saveReply() }

        // The room names come from the stored dialogs and are read off the main thread.
        lifecycleScope.launch {
            val rooms = withContext(Dispatchers.IO) { chattingDao.getDialogs().map { it.dialogname } }
            findRoomAdapter.setData(rooms)
        }
        loadReplies()
    }

    private fun selectRoom(roomName: String) {
        selectedRoom = roomName
        findViewById<TextView>(R.id.selectedRoomTextView).text = roomName
    }

    /**
     * Reloads every stored rule and rebinds the whole list.
     */
    private fun loadReplies() {
        lifecycleScope.launch {
            val replies = withContext(Dispatchers.IO) { chattingDao.getAllReplys() }
            historyAdapter.replys = replies
            historyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Puts a stored rule into the form; saving then updates it instead of adding one.
     */
    private fun showReply(reply: Reply) {
        editingReply = reply
        // A group rule has no room of its own, so the room selection is cleared.
        val allRooms = reply.type == GROUP_TYPE
        findViewById<RadioButton>(if (allRooms) R.id.allRoomRadioButton else R.id.specificRoomRadioButton).isChecked = true
        selectRoom(if (allRooms) "" else reply.roomname)
        findViewById<EditText>(R.id.senderNameEditText).setText(reply.nickNameContain)
        // A rule stores its word in only one of the two fields. A non-empty wordcontain means
        // "contains", otherwise the word is matched whole.
        val contains = reply.wordcontain.isNotEmpty()
        findViewById<RadioButton>(if (contains) R.id.containRadioButton else R.id.equalRadioButton).isChecked = true
        findViewById<EditText>(R.id.wordEditText).setText(if (contains) reply.wordcontain else reply.wordequals)
        findViewById<EditText>(R.id.replyTextEditText).setText(reply.replytext)
    }

    /**
     * Builds a Reply from the form and saves it. A rule is new unless showReply set editingReply.
     */
    private fun saveReply() {
        val word = findViewById<EditText>(R.id.wordEditText).text.toString()
        val replyText = findViewById<EditText>(R.id.replyTextEditText).text.toString()
        val allRooms = findViewById<RadioButton>(R.id.allRoomRadioButton).isChecked
        // A rule without a word, an answer or (for one room) a room would answer nothing useful.
        if (word.isBlank() || replyText.isBlank() || (!allRooms && selectedRoom.isEmpty())) {
            Toast.makeText(this, getString(R.string.reply_fill_all), Toast.LENGTH_SHORT).show()
            return
        }
        val contains = findViewById<RadioButton>(R.id.containRadioButton).isChecked
        // Captured here so that the coroutine below uses the rule that was being edited when the
        // user tapped save.
        val old = editingReply
        // An edit keeps the old id, so the update hits the same row, and keeps its isOn state. A
        // new rule gets a random UUID and starts on. createTime is set to now on every save.
        val reply = Reply(
            id = old?.id ?: java.util.UUID.randomUUID().toString(),
            type = if (allRooms) GROUP_TYPE else CHAT_ALL_TYPE,
            roomname = if (allRooms) "" else selectedRoom,
            nickNameContain = findViewById<EditText>(R.id.senderNameEditText).text.toString().trim(),
            wordcontain = if (contains) word else "",
            wordequals = if (contains) "" else word,
            replytext = replyText,
            isOn = old?.isOn ?: true,
            createTime = System.currentTimeMillis()
        )
        // The write runs on IO. The form reset and the toast run back on the main thread after it.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                if (old == null) chattingDao.insertReply(reply) else chattingDao.updateReply(reply)
            }
            // Only the three text fields are cleared. The room choice and the match mode stay as
            // they were.
            editingReply = null
            findViewById<EditText>(R.id.wordEditText).setText("")
            findViewById<EditText>(R.id.replyTextEditText).setText("")
            findViewById<EditText>(R.id.senderNameEditText).setText("")
            Toast.makeText(this@ReplySettingActivity, getString(R.string.reply_saved), Toast.LENGTH_SHORT).show()
            // Reloads the list so that the new or changed rule appears.
            loadReplies()
        }
    }

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_ROOM = "roomname"

        /**
         * type decides whether the form starts as an all-rooms rule, and roomName is the room
         * preselected otherwise.
         */
        fun start(context: Context, type: String, roomName: String) {
            context.startActivity(
                Intent(context, ReplySettingActivity::class.java)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_ROOM, roomName)
            )
        }
    }
}
