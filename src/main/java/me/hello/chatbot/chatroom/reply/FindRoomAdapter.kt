/*
 * Shows a searchable list of room names and reports which one the user taps. setData stores the
 * full list and a working copy. updateTextChange rebuilds the copy from the full list on each
 * query. The RecyclerView reads only the copy, so positions in getItemCount and onBindViewHolder
 * refer to the filtered rows.
 */
package me.hello.chatbot.chatroom.reply

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.hello.chatbot.R

class FindRoomAdapter : RecyclerView.Adapter<FindRoomAdapter.ImageViewHolder>() {

    /**
     * Holds the full list from the last setData call. Filtering never changes it, which is why
     * clearing the query can restore every name.
     */
    private val originItems = ArrayList<String>()
    private val modifiedItem = ArrayList<String>()
    private var mItemClickListener: OnFindRoomClickListener? = null
    private lateinit var mInflater: LayoutInflater

    fun setData(items: List<String>) {
        originItems.clear()
        originItems.addAll(items)
        modifiedItem.clear()
        modifiedItem.addAll(items)
        notifyDataSetChanged()
    }

    fun setItemClickListener(mItemClickListener: OnFindRoomClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_find_room, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return modifiedItem.size
    }

    fun updateTextChange(query: String) {
        if (query.isEmpty()) {
            modifiedItem.clear()
            modifiedItem.addAll(originItems)
            notifyDataSetChanged()
        } else {
            val list = ArrayList<String>()

            // The match is a case-sensitive substring test: with names "Family" and "family chat",
            // the query "fam" keeps only "family chat".
            for (name in originItems) {
                if (name.contains(query)) {
                    list.add(name)
                }
            }

            modifiedItem.clear()
            modifiedItem.addAll(list)

            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val item = modifiedItem[position]
        holder.roomNameTextView.text = item

        // The handler captures the name bound here, so a tap reports the shown text even after
        // filtering has shifted positions.
        holder.itemView.setOnClickListener {
            mItemClickListener?.onItemClick(item)
        }
    }

    inner class ImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val roomNameTextView: TextView =
            itemView.findViewById(com.allabout.katok.R.id.roomNameTextView)
    }
}
