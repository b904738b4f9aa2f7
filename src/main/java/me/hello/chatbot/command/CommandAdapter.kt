/*
 * Renders a list of stored Command records as cards and lets the user switch each one on or off.
 * The caller fills items and registers onOffAction. Each bind sets the platform image, label and
 * color, shows the sender or room list according to the reply target, and tints the card grey when
 * the command is off. Toggling a switch recolors the card and passes the command and its new state
 * to onOffAction. Tapping a card opens CommandDetailActivity for that command.
 */
package me.hello.chatbot.command

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import me.hello.chatbot.R
import me.hello.chatbot.data.PlatformType
import me.hello.chatbot.data.ReceiveMessageType
import me.hello.chatbot.data.ReplyTargetType
import me.hello.chatbot.persistence.Command

class CommandAdapter(val context: Context) :
    RecyclerView.Adapter<CommandAdapter.CommandViewHolder>() {

    /**
     * Receives the bound command and the switch's new checked state. While it is null, toggling
     * only recolors the card.
     */
    var onOffAction: ((Command, Boolean) -> Unit)? = null
    /**
     * Assigning a new list does not notify the RecyclerView by itself, so callers must follow the
     * assignment with a notify call.
     */
    var items: List<Command> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnOffActionListener(onOffAction: (Command, Boolean) -> Unit) {
        this.onOffAction = onOffAction
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_command_raw, parent, false)
        return CommandViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommandViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class CommandViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both layouts are shown or hidden for each command in bind, according to its reply target
         * type.
         */
        val groupLayout: LinearLayout = view.findViewById(com.allabout.katok.R.id.groupLayout)
        val personLayout: LinearLayout = view.findViewById(com.allabout.katok.R.id.personLayout)
        val widgetLayout: LinearLayout = view.findViewById(com.allabout.katok.R.id.widgetLayout)
        val senderListTextView: TextView = view.findViewById(com.allabout.katok.R.id.senderListTextView)
        val roomListTextView: TextView = view.findViewById(com.allabout.katok.R.id.roomListTextView)
        val receiveMsgTypeTextView: TextView = view.findViewById(com.allabout.katok.R.id.receiveMsgTypeTextView)
        val receiveTextTextView: TextView = view.findViewById(com.allabout.katok.R.id.receiveTextTextView)
        val replyTextTextView: TextView = view.findViewById(com.allabout.katok.R.id.replyTextTextView)
        val platformTypeTextView: TextView = view.findViewById(com.allabout.katok.R.id.platformTypeTextView)
        val botOnOffSwitchButton: SwitchCompat = view.findViewById(com.allabout.katok.R.id.botOnOffSwitchButton)
        val platformTypeImageView: ImageView = view.findViewById(com.allabout.katok.R.id.platformTypeImageView)

        fun bind(command: Command) {

            // The detail screen receives the id and creation time of the command bound to this
            // holder at the time of the tap.
            view.setOnClickListener {
                CommandDetailActivity.startWithCommandId(
                    view.context,
                    command.id,
                    command.createTime
                )
            }

            // platform views for platform type
            if (command.platformType == PlatformType.KATOK.typeCode) {
                // Each branch forwards the code it just matched, so all five branches end in the
                // same setPlatformTypeView call.
                setPlatformTypeView(PlatformType.KATOK.typeCode)
            } else if (command.platformType == PlatformType.WHATS.typeCode) {
                setPlatformTypeView(PlatformType.WHATS.typeCode)
            } else if (command.platformType == PlatformType.FACE.typeCode) {
                setPlatformTypeView(PlatformType.FACE.typeCode)
            } else if (command.platformType == PlatformType.LINE.typeCode) {
                setPlatformTypeView(PlatformType.LINE.typeCode)
            } else if (command.platformType == PlatformType.TELE.typeCode) {
                setPlatformTypeView(PlatformType.TELE.typeCode)
            }

            // visibility of view for reply target type
            if (command.replyTargetType == ReplyTargetType.PERSONAL.typeCode) {
                // Personal commands list their senders and hide the room list, group commands do
                // the reverse, and commands for everyone hide both.
                groupLayout.visibility = View.GONE
                personLayout.visibility = View.VISIBLE
                senderListTextView.text = command.senderNames.toString()
            } else if (command.replyTargetType == ReplyTargetType.GROUP.typeCode) {
                groupLayout.visibility = View.VISIBLE
                roomListTextView.text = command.roomNames.toString()
                personLayout.visibility = View.GONE
            } else if (command.replyTargetType == ReplyTargetType.ENTIRE.typeCode) {
                groupLayout.visibility = View.GONE
                personLayout.visibility = View.GONE
            }

            // The color is looked up again here because the switch listener and the final tint
            // below both need its resource id.
            val platformColor =
                PlatformType.getPlatformType(command.platformType).platformColor
            val guideText =
                ReceiveMessageType.getReceiveMessageType(command.receiveMessageType).getGuideText()

            // The guide text for the receive type is wrapped in parentheses, so a guide text X is
            // shown as "(X)".
            receiveMsgTypeTextView.text = "($guideText)"
            receiveTextTextView.text = command.receiveText
            replyTextTextView.text = command.replyText

            // The listener is replaced on every bind, so a recycled holder reports the command it
            // now shows. Turning the switch off greys the widget, and turning it on restores the
            // platform color. The old listener is dropped before the bound state is set, so binding
            // fires no listener.
            botOnOffSwitchButton.setOnCheckedChangeListener(null)
            botOnOffSwitchButton.isChecked = command.isOn
            botOnOffSwitchButton.setOnCheckedChangeListener { _, isChecked ->

                widgetLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        /* context = */ view.context,
                        /* id = */ if (!isChecked) R.color.grey_07 else platformColor
                    )
                )

                // This is called after the recolor, so the card already shows the new state when
                // the callback runs.
                onOffAction?.invoke(command, isChecked)
            }

            // This must run after setPlatformTypeView, which always paints the platform color.
            // Here that color is replaced with grey when the command is off.
            widgetLayout.setBackgroundColor(
                ContextCompat.getColor(
                    /* context = */ view.context,
                    /* id = */ if (!command.isOn) R.color.grey_07 else platformColor
                )
            )
        }

        // shows image, name and color of the platform type
        private fun setPlatformTypeView(typeCode: Int) {

            // The code is resolved back to its PlatformType entry, which supplies the drawable,
            // string and color resource ids used below.
            PlatformType.getPlatformType(typeCode).apply {
                platformTypeImageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        /* context = */ view.context,
                        /* id = */ this.platformImage
                    )
                )
                // The label is a string resource id, turned into text through the item view's
                // context.
                platformTypeTextView.text = view.context?.getString(this.platformLabel)
                widgetLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        /* context = */ view.context,
                        /* id = */ this.platformColor
                    )
                )
            }
        }
    }
}
