/*
 * Shows a list of saved chat records in a RecyclerView. Each row displays the record's member
 * list, its saved date string and a start-to-end chat date range formatted by KakaotalkChatInfo.
 * Tapping a row hands that record to the selectBlock callback given at construction. Rows come
 * from an internal list, which setKachatList replaces as a whole before redrawing every row.
 */
package me.hello.chatbot.analyzedetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.extensions.setSafeOnClickListener

class KakaoChatListAdapter(val context: Context, val selectBlock: (KakaotalkChatInfo) -> Unit) :
    RecyclerView.Adapter<KakaoChatListAdapter.ItemViewHolder>() {

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvNew: TextView = view.findViewById(R.id.iconNewTextView)
        var tvChatName: TextView = view.findViewById(R.id.chatMemberTextView)
        var tvSavedDate: TextView = view.findViewById(R.id.hatDateTextView)
        var chattingDateTextView: TextView = view.findViewById(R.id.chattingDateTextView)

    }

    /**
     * setKachatList clears and refills this same instance in place, so getItemCount and
     * onBindViewHolder always read the current contents.
     */
    val listKakaoChat: ArrayList<KakaotalkChatInfo> = arrayListOf()

    var viewScope: LifecycleCoroutineScope? = null

    override fun getItemCount(): Int {
        return listKakaoChat.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.kakaochat_list_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, position: Int) {
        val info = listKakaoChat[position]

        val savedDateForTalkItem = info.date

        // The listener is set again on every bind, so a recycled view reports the record now at
        // its position rather than the one it showed before.
        itemViewHolder.itemView.setSafeOnClickListener {
            selectBlock.invoke(info)
        }

        // The (start, end) pair from getFormattedDate is joined with a tilde into the chat date
        // label.
        info.getFormattedDate().let { (startDate, endDate) ->
            itemViewHolder.chattingDateTextView.text = "채팅날짜 : $startDate ~ $endDate"
        }
        itemViewHolder.tvChatName.text = info.getMemberList()
        itemViewHolder.tvSavedDate.text = savedDateForTalkItem

    }

    fun setKachatList(list: List<KakaotalkChatInfo>) {
        with(listKakaoChat) {
            clear()
            addAll(list)
        }
        // A full refresh is used because every item may have changed; an empty input list leaves
        // zero rows.
        notifyDataSetChanged()
    }

    fun setLifecycleScope(lifecycleScope: LifecycleCoroutineScope) {
        viewScope = lifecycleScope
    }
}
