package me.hello.chatbot.command

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import me.hello.chatbot.R
import me.hello.chatbot.data.PlatformType
import me.hello.chatbot.data.ReceiveMessageType
import me.hello.chatbot.data.ReplyTargetType
import me.hello.chatbot.persistence.Command
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * A detail screen.
 */
class CommandDetailActivity: BaseCommandActivity() {

    companion object {
        /**
         * Opens the form in edit mode. The id makes onCreate load that command, and the passed
         * createTime is written back on save so the command keeps its original creation time.
         */
        fun startWithCommandId(context: Context,commandId: String, createTime: Long) {
            Intent(context, CommandDetailActivity::class.java)
                .apply {
                    putExtra("commandId", commandId)
                    putExtra("createTime", createTime)
                }.run {
                    context.startActivity(this)
                }
        }
        /**
         * Opens an empty form for a new command, launched for a result with request code 0. With
         * no extras, onCreate reads a null commandId and a createTime of 0.
         */
        fun start(activity: Activity) {
            Intent(activity, CommandDetailActivity::class.java)
                .run {
                    activity.startActivityForResult(this,0)
                }
        }
    }
    /**
     * After onCreate, null means create mode. Any value makes onCreate load that command and makes
     * the save reuse it as the id.
     */
    var commandId: String? = ""
    /**
     * The two selections below are kept in step with the radio buttons by their listeners and are
     * read on save; these defaults apply to a new command.
     */
    var receiveMessageType = ReceiveMessageType.EQUAL
    var replyTargetType = ReplyTargetType.PERSONAL
    /**
     * The save refuses to go on while this is null.
     */
    var platformType: PlatformType? = null
    /**
     * Zero marks a command that has not been saved yet, and the save then stamps the current time
     * instead.
     */
    var createTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_command_detail)

        // Without extras the safe call yields null, which replaces the "" initial value, so a
        // screen opened by start() is in create mode.
        commandId = intent.extras?.getString("commandId")
        // getLong returns 0 when the key is absent and the elvis covers missing extras, so a new
        // command keeps 0 here.
        createTime = intent.extras?.getLong("createTime") ?: 0

        val selectedPlatformTextView : TextView = this.findViewById(R.id.selectedPlatformTextView)
        // The platform comes from an integer resource, and its platformLabel is a string resource
        // id that getString resolves to text.
        selectedPlatformTextView.text = this.getString(PlatformType.getPlatformType(resources.getInteger(R.integer.platform_type)).platformLabel)
        platformType = PlatformType.getPlatformType(resources.getInteger(R.integer.platform_type))

        val deleteImageView = this.findViewById<TextView>(R.id.deleteImageView)
        // Deletion is offered only when a non-blank id was passed in.
        deleteImageView.visibility = if(commandId.isNullOrBlank()) View.GONE else View.VISIBLE

        val backButtonImageView : ImageView = this.findViewById(R.id.backButtonImageView)
        backButtonImageView.setOnClickListener {
            this.onBackPressed()
        }

        // command Id 가 있으면 상세로 간주
        // form에 기존 데이터를 설정하고 수정 가능하도록
        if(this.commandId != null) {
            // runBlocking makes onCreate wait for the stored command on the IO dispatcher, so the
            // form below is filled in before the method goes on.
            val command = runBlocking(Dispatchers.IO) { commandViewModel.getCommandById(this@CommandDetailActivity.commandId!!) }
            this.receiveMessageType = ReceiveMessageType.getReceiveMessageType(command.receiveMessageType)
            this.replyTargetType = ReplyTargetType.getReplyTargetType(command.replyTargetType)
            // The radio listeners are attached further down, so checking buttons inside these two
            // updates sets the view state without running the listeners.
            this.updateReceiverType()
            // This update clears the reply field, or for REPEAT copies the still empty receive
            // field. That is why the stored texts are written into the fields only after it; the
            // other order would wipe the loaded reply.
            this.updateViewWithReceiveMessageType()


            // The stored platform replaces the one taken from resources, so saving an edit keeps
            // the command's own platform.
            this.platformType = PlatformType.getPlatformType(command.platformType)
            // platformLabel is a string resource id, so the Int overload of setText is
            // used.
            selectedPlatformTextView.setText(platformType?.platformLabel ?: 0)

            val senderNameText = command.senderNames.joinToString(",")
            val roomNameText = command.roomNames.joinToString(",")

            // The names are joined with a bare comma, the form the save below splits, so saving
            // unchanged stores the same names.
            this.findViewById<AppCompatEditText>(R.id.senderNameEditText).setText(senderNameText)
            this.findViewById<AppCompatEditText>(R.id.chatroomEditText).setText(roomNameText)
            this.findViewById<AppCompatEditText>(R.id.receiveEditText).setText(command.receiveText)
            this.findViewById<AppCompatEditText>(R.id.replyEditTExt).setText(command.replyText)
            if(command.isContainSender) {
                this.findViewById<RadioButton>(R.id.senderRadioYesButton).isChecked = true
                this.findViewById<RadioButton>(R.id.senderRadioNoButton).isChecked = false
                // With the sender included, the preview puts the first sender name before the
                // reply. For example, senders ["a","b"] and reply "hi" show "a, hi".
                this.findViewById<TextView>(R.id.replyTextTextView).setText("${command.senderNames[0]}, ${command.replyText}")
            } else {
                this.findViewById<RadioButton>(R.id.senderRadioNoButton).isChecked = true
                this.findViewById<RadioButton>(R.id.senderRadioYesButton).isChecked = false
                this.findViewById<TextView>(R.id.replyTextTextView).setText(command.replyText)
            }

        }

        // The click does nothing without an id. After a delete, the screen closes 500 ms after the
        // toast is shown.
        this.findViewById<TextView>(R.id.deleteImageView).setOnClickListener {
            if(this.commandId != null) {
                commandViewModel.deleteCommand(this.commandId!!)
                Toast.makeText(this, "delete complete", Toast.LENGTH_SHORT).show()
                Handler().postDelayed({
                    finish()
                }, 500)
            }
        }

        this.findViewById<TextView>(R.id.completeButton).setOnClickListener {
            // The checks run in this order, and the first one that fails shows a popup and stops
            // the save. Receive and reply texts are required for every target.
            if(this.findViewById<AppCompatEditText>(R.id.receiveEditText).text.toString().length == 0) {
                this.showPopup("받는 메세지를 작성해주세요")
                return@setOnClickListener
            }
            if(this.findViewById<AppCompatEditText>(R.id.replyEditTExt).text.toString().length == 0) {
                this.showPopup("응답 메세지를 작성해주세요")
                return@setOnClickListener
            }
            // A personal target needs sender names and a group target needs room names; the entire
            // target needs neither.
            if(this.findViewById<RadioButton>(R.id.receiverIndividualRadioButton).isChecked &&
                this.findViewById<AppCompatEditText>(R.id.senderNameEditText).text.toString().length == 0) {
                this.showPopup("보낸사람을 작성해주세요")
                return@setOnClickListener
            }
            if(this.findViewById<RadioButton>(R.id.receiverGroupRadioButton).isChecked &&
                this.findViewById<AppCompatEditText>(R.id.chatroomEditText).text.toString().length == 0) {
                this.showPopup("채팅방 그룹명을 작성해주세요")
                return@setOnClickListener
            }
            if(this.platformType == null) {
                this.showPopup("플랫폼을 선택해주세요")
                return@setOnClickListener
            }

            val senderNames : MutableList<String> = ArrayList()
            // Each field is split on bare commas with spaces kept. So "a, b" gives ["a", " b"],
            // and an empty field gives a one-item list holding an empty string.
            senderNames.addAll(this.findViewById<AppCompatEditText>(R.id.senderNameEditText).text.toString().split(",").toMutableList())
            val roomNames = this.findViewById<AppCompatEditText>(R.id.chatroomEditText).text.toString().split(",").toMutableList()

            // When editing, the loaded id and createTime are reused so the command is stored under
            // the same key; a new command gets a random UUID and the current time. Every save,
            // including an edit, stores the command as switched on.
            commandViewModel.insertCommand(
                Command(
                    id = this.commandId?:UUID.randomUUID().toString(),
                    receiveMessageType = this.receiveMessageType.typeCode,
                    replyTargetType = this.replyTargetType.typeCode,
                    platformType = this.platformType?.typeCode?: 0,
                    senderNames = senderNames,
                    roomNames = roomNames,
                    receiveText = this.findViewById<AppCompatEditText>(R.id.receiveEditText).text.toString(),
                    replyText = this.findViewById<AppCompatEditText>(R.id.replyEditTExt).text.toString(),
                    isContainSender = this.findViewById<RadioButton>(R.id.senderRadioYesButton).isChecked,
                    isOn = true,
                    createTime = if(this.createTime == 0L) System.currentTimeMillis() else this.createTime
                )
            )

            // The screen closes only once isInserted reports true. Any other value keeps the form
            // open with a toast so the user can tap again.
            commandViewModel.isInserted.observe(this, Observer {
                if (it == true) finish() else Toast.makeText(this, "fail, Try it again", Toast.LENGTH_SHORT).show()
            })
        }
        // 수신대상 설정
        this.findViewById<RadioButton>(R.id.receiverIndividualRadioButton).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked) {
                this.replyTargetType = ReplyTargetType.PERSONAL
            }
            this.updateReceiverType()
        }
        this.findViewById<RadioButton>(R.id.receiverGroupRadioButton).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked) {
                this.replyTargetType = ReplyTargetType.GROUP
            }
            this.updateReceiverType()
        }
        this.findViewById<RadioButton>(R.id.receiverBothRadioButton).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked) {
                this.replyTargetType = ReplyTargetType.ENTIRE
            }
            this.updateReceiverType()
        }
        // 수신 메세지 타입 조절
        this.findViewById<RadioButton>(R.id.equalWordRadioButton).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked) {
                this.receiveMessageType = ReceiveMessageType.EQUAL
            }
            this.updateViewWithReceiveMessageType()
        }
        this.findViewById<RadioButton>(R.id.containWordRadioButton).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked) {
                this.receiveMessageType = ReceiveMessageType.CONTAIN
            }
            this.updateViewWithReceiveMessageType()
        }
        this.findViewById<RadioButton>(R.id.repeatWordRadioButton).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked) {
                this.receiveMessageType = ReceiveMessageType.REPEAT
            }
            this.updateViewWithReceiveMessageType()
        }

        // 미리보기 설정
        val chatroomEditText = this.findViewById<AppCompatEditText>(R.id.chatroomEditText)
        val roomNameTextView = this.findViewById<TextView>(R.id.roomNameTextView)
        // Each watcher copies its input into the matching preview. They are added after the form
        // is filled, so the loaded texts do not pass through them.
        chatroomEditText.addTextChangedListener(textChangedListener(roomNameTextView))

        val senderNameEditText = this.findViewById<AppCompatEditText>(R.id.senderNameEditText)
        val senderNameTextView = this.findViewById<TextView>(R.id.senderNameTextView)
        senderNameEditText.addTextChangedListener(textChangedListener(senderNameTextView))

        val receiveEditText = this.findViewById<AppCompatEditText>(R.id.receiveEditText)
        val receiveTextTextView = this.findViewById<TextView>(R.id.receiveTextTextView)
        receiveEditText.addTextChangedListener(textChangedListener(receiveTextTextView))

        val replyEditTExt = this.findViewById<AppCompatEditText>(R.id.replyEditTExt)
        val replyTextTextView = this.findViewById<TextView>(R.id.replyTextTextView)
        replyEditTExt.addTextChangedListener(textChangedListener(replyTextTextView))

        // Applies the layout for the current target. For a new command this is the PERSONAL
        // default, since no listener has fired yet.
        this.updateReceiverType()
    }

    /**
     * 수신 대상에 따라서 UI 조절
     */
    private fun updateReceiverType() {
        // Shows only the inputs and preview for the chosen target. Personal shows the sender name
        // fields and the include-sender option, group shows the room name fields, and entire hides
        // all of them.
        when(this.replyTargetType) {
            ReplyTargetType.PERSONAL -> {
                this.findViewById<RadioButton>(R.id.receiverIndividualRadioButton).isChecked = true

                this.findViewById<LinearLayout>(R.id.personInputLayout).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.senderNameTextView).visibility = View.VISIBLE

                this.findViewById<LinearLayout>(R.id.groupInputLayout).visibility = View.GONE
                this.findViewById<TextView>(R.id.roomNameTextView).visibility = View.GONE
                this.findViewById<LinearLayout>(R.id.senderIncludeLayout).visibility = View.VISIBLE
            }
            ReplyTargetType.GROUP -> {
                this.findViewById<RadioButton>(R.id.receiverGroupRadioButton).isChecked = true

                this.findViewById<LinearLayout>(R.id.personInputLayout).visibility = View.GONE
                this.findViewById<TextView>(R.id.senderNameTextView).visibility = View.GONE

                this.findViewById<LinearLayout>(R.id.groupInputLayout).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.roomNameTextView).visibility = View.VISIBLE
                this.findViewById<LinearLayout>(R.id.senderIncludeLayout).visibility = View.GONE
            }
            ReplyTargetType.ENTIRE -> {
                this.findViewById<RadioButton>(R.id.receiverBothRadioButton).isChecked = true

                this.findViewById<LinearLayout>(R.id.personInputLayout).visibility = View.GONE
                this.findViewById<LinearLayout>(R.id.groupInputLayout).visibility = View.GONE
                this.findViewById<TextView>(R.id.senderNameTextView).visibility = View.GONE
                this.findViewById<TextView>(R.id.roomNameTextView).visibility = View.GONE
                this.findViewById<LinearLayout>(R.id.senderIncludeLayout).visibility = View.GONE
            }
        }
    }

    /**
     * 받는 메세지 타입에 따라서 UI 조절
     */
    private fun updateViewWithReceiveMessageType() {
        // Switching to EQUAL or CONTAIN empties the reply and lets it be edited. REPEAT copies the
        // current receive text into the reply and locks it, so the saved reply equals the receive
        // text at the moment of switching.
        when(this.receiveMessageType) {
            ReceiveMessageType.EQUAL -> {
                this.findViewById<RadioButton>(R.id.equalWordRadioButton).isChecked = true
                this.findViewById<AppCompatEditText>(R.id.replyEditTExt).text?.clear()
                this.findViewById<AppCompatEditText>(R.id.replyEditTExt).isEnabled = true
            }
            ReceiveMessageType.CONTAIN -> {
                this.findViewById<RadioButton>(R.id.containWordRadioButton).isChecked = true
                this.findViewById<AppCompatEditText>(R.id.replyEditTExt).text?.clear()
                this.findViewById<AppCompatEditText>(R.id.replyEditTExt).isEnabled = true
            }
            ReceiveMessageType.REPEAT -> {
                this.findViewById<RadioButton>(R.id.repeatWordRadioButton).isChecked = true
                this.findViewById<AppCompatEditText>(R.id.replyEditTExt).setText(this.findViewById<AppCompatEditText>(R.id.receiveEditText).text)
                this.findViewById<AppCompatEditText>(R.id.replyEditTExt).isEnabled = false
            }
        }
    }

    /**
     * Shows the message in a dialog with a single OK button; the save checks use it to report the
     * first missing field.
     */
    private fun showPopup(msg: String) {
        MaterialDialog(this).message(text = msg).positiveButton(R.string.dialog_ok).show()
    }

    /**
     * Returns a watcher bound to one preview view, so each input field gets its own; only
     * onTextChanged does any work.
     */
    private fun textChangedListener(view: TextView): TextWatcher {
        return object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // s is the whole new text, so the preview is replaced on every change.
                view.text = s
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }
}
