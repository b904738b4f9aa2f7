/*
 * Holds the messages of one room, newest at index 0, which pairs with the reversed layout of
 * MessagesList. addToStart puts one message at index 0, addToEnd appends older ones, and delete
 * removes a message by id. Messages are matched by id throughout. Selection also keys on ids: once
 * enableSelectionMode sets a listener, long presses toggle ids in selectedIds. While any id is
 * selected, plain taps toggle too, and each toggle reports the new count.
 */
package me.hello.chatbot.chatutils.messages

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.chatutils.commons.ImageLoader
import me.hello.chatbot.chatutils.commons.models.IMessage
import me.hello.chatbot.chatutils.commons.models.MessageContentType

/**
 * Messages of one room, newest at position 0. A row shows the sender, the text or the picture and
 * the time; messages of senderId are shown on the right side.
 */
class MessagesListAdapter<MESSAGE : IMessage>(
    private val senderId: String,
    private val imageLoader: ImageLoader?,
    private val context: Context
) : RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder>() {

    /**
     * Ordered newest first, so index 0 is the lowest row on screen.
     */
    private val items = mutableListOf<MESSAGE>()
    /**
     * Stores ids rather than positions, so a selection stays valid when rows shift.
     */
    private val selectedIds = mutableSetOf<String>()
    /**
     * A non-null listener means selection mode is on.
     */
    private var selectionListener: ((Int) -> Unit)? = null
    private var onMessageClickListener: ((MESSAGE) -> Unit)? = null
    private var onMessageLongClickListener: ((MESSAGE) -> Unit)? = null
    private var onMessageDeleteClickListener: ((MESSAGE) -> Unit)? = null
    private var isDeleteButtonShown = false
    /**
     * Set when the adapter is attached, and used only for scrolling after addToStart.
     */
    private var recyclerView: RecyclerView? = null

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bubble: LinearLayout = itemView.findViewById(R.id.messageBubble)
        val avatar: ImageView = itemView.findViewById(R.id.messageUserAvatar)
        val name: TextView = itemView.findViewById(R.id.messageUserName)
        val text: TextView = itemView.findViewById(R.id.messageText)
        val image: ImageView = itemView.findViewById(R.id.messageImage)
        val time: TextView = itemView.findViewById(R.id.messageTime)
        val delete: ImageView = itemView.findViewById(R.id.messageDelete)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * Adds one message as the newest.
     */
    fun addToStart(message: MESSAGE, scroll: Boolean) {
        items.add(0, message)
        notifyItemInserted(0)
        // Does nothing before the adapter has been attached.
        if (scroll) recyclerView?.scrollToPosition(0)
    }

    /**
     * Adds older messages after those shown. The list is taken newest first, or oldest first when
     * reverse is true.
     */
    fun addToEnd(messages: List<MESSAGE>, reverse: Boolean) {
        // The new rows start right after the current last index.
        val start = items.size
        // For example, older messages given oldest first as [a, b] with reverse true are stored as
        // [b, a]. The list then stays newest first.
        items.addAll(if (reverse) messages.reversed() else messages)
        notifyItemRangeInserted(start, messages.size)
    }

    /**
     * Finds the message by id. A message not in the list is ignored.
     */
    fun delete(message: MESSAGE) {
        val position = getItemPosition(message)
        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Position of the message with the same id, or -1.
     */
    fun getItemPosition(message: MESSAGE) = items.indexOfFirst { it.id == message.id }

    /**
     * Long presses then select messages; the listener gets the number selected.
     */
    fun enableSelectionMode(listener: (Int) -> Unit) {
        selectionListener = listener
    }

    fun disableSelectionMode() {
        // Clears the selection and rebinds every row to drop the highlights.
        selectionListener = null
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun setOnMessageClickListener(listener: (MESSAGE) -> Unit) {
        onMessageClickListener = listener
    }

    fun setOnMessageLongClickListener(listener: (MESSAGE) -> Unit) {
        onMessageLongClickListener = listener
    }

    fun setOnMessageDeleteClickListener(listener: (MESSAGE) -> Unit) {
        onMessageDeleteClickListener = listener
    }

    /**
     * Shows or hides the delete button of every row.
     */
    fun setIsDeleteButtonShown() {
        // Each call flips the current state, and bound rows change only when they are rebound.
        isDeleteButtonShown = !isDeleteButtonShown
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MessageViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_message, parent, false)
    )

    /**
     * Sets the side, the content, the time, the selection state and the listeners of one row.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = items[position]
        // A message that implements MessageContentType.Image with a non-empty URL shows its
        // picture instead of its text.
        val imageUrl = (message as? MessageContentType.Image)?.imageUrl
        // The sender's messages are aligned to the end and shown without an avatar.
        val isOutgoing = message.user.id == senderId
        holder.bubble.gravity = if (isOutgoing) android.view.Gravity.END else android.view.Gravity.START
        holder.avatar.visibility = if (isOutgoing) View.GONE else View.VISIBLE
        holder.name.text = message.user.name
        imageLoader?.loadImage(holder.avatar, message.user.avatar, null)
        if (imageUrl.isNullOrEmpty()) {
            holder.image.visibility = View.GONE
            holder.text.visibility = View.VISIBLE
            holder.text.text = message.text
        } else {
            holder.text.visibility = View.GONE
            holder.image.visibility = View.VISIBLE
            imageLoader?.loadImage(holder.image, imageUrl, null)
        }
        holder.time.text = DateFormat.format("HH:mm", message.createdAt)
        // Activated marks a selected row for the row's state-based drawables.
        holder.itemView.isActivated = message.id in selectedIds
        holder.delete.visibility = if (isDeleteButtonShown) View.VISIBLE else View.GONE
        holder.delete.setOnClickListener { onMessageDeleteClickListener?.invoke(message) }
        holder.itemView.setOnClickListener {
            // While anything is selected, a tap toggles selection instead of opening the message.
            if (selectedIds.isNotEmpty()) toggleSelection(message) else onMessageClickListener?.invoke(message)
        }
        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press, so no click follows it.
            if (selectionListener != null) toggleSelection(message) else onMessageLongClickListener?.invoke(message)
            true
        }
    }

    private fun toggleSelection(message: MESSAGE) {
        // remove returns false when the id was not selected, and the id is then added. One call
        // therefore toggles it.
        if (!selectedIds.remove(message.id)) selectedIds.add(message.id)
        notifyItemChanged(getItemPosition(message))
        // The listener receives the new number of selected messages, which is 0 after the last one
        // is unselected.
        selectionListener?.invoke(selectedIds.size)
    }
}
