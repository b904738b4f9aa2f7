/*
 * Binds IDialog items to room rows and routes row taps and delete taps to the listeners that were
 * set. setItems stores a copy and setIsDeleteButtonShown flips a flag. Neither one notifies the
 * adapter, so the caller refreshes the list after using them.
 */
package me.hello.chatbot.chatutils.dialogs

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.chatutils.commons.ImageLoader
import me.hello.chatbot.chatutils.commons.models.IDialog

/**
 * Rows of chat rooms: picture, name, last message, its time and the unread count.
 */
class DialogsListAdapter<DIALOG : IDialog<*>>(private val imageLoader: ImageLoader?) :
    RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder>() {

    /**
     * Starts empty, so the adapter shows no rows until setItems is called.
     */
    private var items: List<DIALOG> = emptyList()
    private var onDialogClickListener: ((DIALOG) -> Unit)? = null
    private var onDialogDeleteClickListener: ((DIALOG) -> Unit)? = null
    /**
     * Read in onBindViewHolder, so a change shows on rows as they are bound again.
     */
    private var isDeleteButtonShown = false

    class DialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.dialogAvatar)
        val name: TextView = itemView.findViewById(R.id.dialogName)
        val lastMessage: TextView = itemView.findViewById(R.id.dialogLastMessage)
        val date: TextView = itemView.findViewById(R.id.dialogDate)
        val unread: TextView = itemView.findViewById(R.id.dialogUnreadBubble)
        val delete: ImageView = itemView.findViewById(R.id.dialogDelete)
    }

    /**
     * Keeps a copy, so the caller may go on changing its own list.
     */
    fun setItems(items: List<DIALOG>) {
        this.items = items.toList()
    }

    fun setOnDialogClickListener(listener: (DIALOG) -> Unit) {
        onDialogClickListener = listener
    }

    fun setOnDialogDeleteClickListener(listener: (DIALOG) -> Unit) {
        onDialogDeleteClickListener = listener
    }

    /**
     * Shows or hides the delete button of every row.
     */
    fun setIsDeleteButtonShown() {
        // Each call flips the current state rather than setting a given one.
        isDeleteButtonShown = !isDeleteButtonShown
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DialogViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_dialog, parent, false)
    )

    /**
     * With no last message, the message line and the date are left empty.
     */
    override fun onBindViewHolder(holder: DialogViewHolder, position: Int) {
        val dialog = items[position]
        val lastMessage = dialog.getLastMessage()
        holder.name.text = dialog.dialogName
        holder.lastMessage.text = lastMessage?.text
        // For example, 7 March at 14:05 is shown as "03/07 14:05".
        holder.date.text = lastMessage?.createdAt?.let { DateFormat.format("MM/dd HH:mm", it) }
        holder.unread.text = dialog.unreadCount.toString()
        // The unread bubble is hidden when the count is 0 or below.
        holder.unread.visibility = if (dialog.unreadCount > 0) View.VISIBLE else View.GONE
        // The room picture is the dialog photo, else the first user's or the last sender's avatar.
        val photo = listOf(dialog.dialogPhoto, dialog.users.firstOrNull()?.avatar, lastMessage?.user?.avatar)
            .firstOrNull { !it.isNullOrEmpty() }
        // photo is null when all three candidates are empty, and the loader gets that null.
        imageLoader?.loadImage(holder.avatar, photo, null)
        // The listeners are read at tap time, so one set after binding still applies.
        holder.itemView.setOnClickListener { onDialogClickListener?.invoke(dialog) }
        holder.delete.visibility = if (isDeleteButtonShown) View.VISIBLE else View.GONE
        holder.delete.setOnClickListener { onDialogDeleteClickListener?.invoke(dialog) }
    }
}
