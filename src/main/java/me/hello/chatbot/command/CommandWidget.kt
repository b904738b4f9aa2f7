/*
 * Shows one stored chat command as a card and keeps its on/off switch and background color in
 * step. The layout is inflated once in init, and tapping the card opens the detail screen for
 * whatever command is set at that moment. A caller sets command and the action callbacks, then
 * calls bindInfo, which reads every displayed value from command; setting command alone redraws
 * nothing. Toggling the switch recolors the card and passes the new state to onOffAction.
 */
package me.hello.chatbot.command

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.item_command_raw.view.*

import me.hello.chatbot.R
import me.hello.chatbot.data.PlatformType
import me.hello.chatbot.data.ReceiveMessageType
import me.hello.chatbot.data.ReplyTargetType
import me.hello.chatbot.persistence.Command

class CommandWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // With attachToRoot true, inflate returns this frame itself, so the click listener set in
        // run covers the whole widget.
        LayoutInflater.from(context).inflate(R.layout.item_command_raw, this, true).run {
            setOnClickListener {
                // The command is read at click time, not at init, so the one set later is used;
                // with no command an empty id and time 0 are passed.
                CommandDetailActivity.startWithCommandId(context, command?.id ?: "", command?.createTime ?:0)
            }
        }
    }

    var command: Command?= null
    var deleteAction: (() -> Unit)?= null
    var onOffAction: ((Boolean) -> Unit)?= null

    fun bindInfo() {

        // Only these five codes update icon, label and color; any other code leaves them as they
        // were.
        when(command?.platformType) {
            PlatformType.WHATS.typeCode -> setPlatformTypeView(PlatformType.WHATS.typeCode)
            PlatformType.KATOK.typeCode -> setPlatformTypeView(PlatformType.KATOK.typeCode)
            PlatformType.FACE.typeCode -> setPlatformTypeView(PlatformType.FACE.typeCode)
            PlatformType.LINE.typeCode -> setPlatformTypeView(PlatformType.LINE.typeCode)
            PlatformType.TELE.typeCode -> setPlatformTypeView(PlatformType.TELE.typeCode)
        }

        when(command?.replyTargetType){
            ReplyTargetType.PERSONAL.typeCode -> {
                groupLayout.visibility = View.GONE
                personLayout.visibility = View.VISIBLE
                // If command or senderNames is null, toString on the nullable value shows the text
                // null rather than failing.
                senderListTextView.text = command?.senderNames.toString()
            }

            ReplyTargetType.GROUP.typeCode -> {
                groupLayout.visibility = View.VISIBLE
                roomListTextView.text = command?.roomNames.toString()
                personLayout.visibility = View.GONE
            }

            // Here neither name list is shown; a code outside the three cases changes neither
            // layout.
            ReplyTargetType.ENTIRE.typeCode -> {
                groupLayout.visibility = View.GONE
                personLayout.visibility = View.GONE
            }
        }

        // Missing values fall back to code 0 and both lookups map unknown codes to a default, so
        // neither call fails; a null command gives EQUAL's label and the WHATS color.
        val receiveMsgTypeText = ReceiveMessageType.getReceiveMessageType(command?.receiveMessageType?:0).getGuideText()
        val platformTypeColor = PlatformType.getPlatformType(command?.platformType?:0).run { platformColor }

        receiveMsgTypeTextView.text = "($receiveMsgTypeText)"
        receiveTextTextView.text = command?.receiveText
        replyTextTextView.text = command?.replyText

        // Because the listener is attached before isChecked is assigned below, binding a command
        // whose state differs from the switch's current one also calls onOffAction with that
        // stored state.
        botOnOffSwitchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            widgetLayout.setBackgroundColor(ContextCompat.getColor(context, if(isChecked) platformTypeColor else R.color.grey_07))
            onOffAction?.invoke(isChecked)
        }

        // Set here as well, for a state the switch already shows and so fires no listener.
        widgetLayout.setBackgroundColor(ContextCompat.getColor(context, if(command?.isOn == true) platformTypeColor else R.color.grey_07))
        botOnOffSwitchButton.isChecked = command?.isOn ?:false
    }

    /**
     * Sets icon, label and the platform's color; bindInfo afterwards repaints the background grey
     * when the command is off.
     */
    private fun setPlatformTypeView(typeCode: Int) {
        PlatformType.getPlatformType(typeCode).apply {
            platformTypeImageView.setImageDrawable(ContextCompat.getDrawable(context, platformImage))
            platformTypeTextView.text = context?.getString(platformLabel)
            widgetLayout.setBackgroundColor(ContextCompat.getColor(context, platformColor))
        }
    }

    /**
     * Only stores the lambda, the same as assigning deleteAction directly.
     */
    fun setDeleteListener(deleteAction: () -> Unit) {
        this.deleteAction = deleteAction
    }

    fun setOnOffActionListener(onOffAction: (Boolean) -> Unit) {
        this.onOffAction = onOffAction
    }
}
