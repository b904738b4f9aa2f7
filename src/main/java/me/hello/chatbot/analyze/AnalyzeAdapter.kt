/*
 * Fills each row with a 1-based rank, the item text and its count from a list of AnalyzeData.
 * setData copies the caller's list, and the rows then keep the order of that copy.
 */
package me.hello.chatbot.analyze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R

/**
 * Ranked rows of AnalyzeData: rank, text and count, in the order given.
 */
class AnalyzeAdapter(private val context: Context) : RecyclerView.Adapter<AnalyzeAdapter.ViewHolder>() {

    /**
     * The adapter's own copy, so later changes to the caller's list do not reach it.
     */
    private val items = ArrayList<AnalyzeData>()

    /**
     * Replaces the rows without notifying the adapter, so the caller has to call
     * notifyDataSetChanged afterwards.
     */
    fun setData(data: ArrayList<AnalyzeData>) {
        items.clear()
        items.addAll(data)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rankingTextView: TextView = view.findViewById(R.id.rankingTextView)
        val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        val countTextView: TextView = view.findViewById(R.id.countTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_text, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Position 0 shows "1" followed by the rank_unit string.
        holder.rankingTextView.text = "${position + 1}${context.getString(R.string.rank_unit)}"
        holder.titleTextView.text = item.text
        holder.countTextView.text = item.count.toString()
    }
}
