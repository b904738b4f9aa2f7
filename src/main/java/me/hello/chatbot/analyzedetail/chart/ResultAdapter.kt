/*
 * Shows a ranked list of title and count pairs, with a substring filter and a running total
 * published through LiveData. updateData replaces both the full list and the shown list, while
 * updateTextChange rebuilds only the shown list from the full one. Both paths notify the adapter
 * and then recompute the total from simpleData, the same list that getItemCount and
 * onBindViewHolder read.
 */
package me.hello.chatbot.analyzedetail.chart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.extensions.withComma

class ResultAdapter(
) : RecyclerView.Adapter<ResultAdapter.SimpleViewHolder>() {
    var event: ((String) -> Unit)? = null
    /**
     * Rows currently shown; binding reads it by position, so it should change only together with a
     * notify call.
     */
    var simpleData = mutableListOf<Pair<String, Long>>()
    /**
     * The unfiltered list, kept so each filter starts from every item rather than from the
     * previous filter's result.
     */
    var originItems = mutableListOf<Pair<String, Long>>()
    var totalSearchCountLiveData = MutableLiveData<Long>()

    fun updateTextChange(queryFillter: String=""){
        simpleData.clear()
        val filterList = mutableListOf<Pair<String, Long>>()
        when{
            queryFillter.isEmpty() ->{
                filterList.addAll(originItems)
            }
            queryFillter.isNotEmpty() -> {
                filterList.addAll(originItems.filter {
                    // Case-sensitive substring match: query "ab" keeps "abc" but drops "ABc".
                    it.first.contains(queryFillter)
                })
            }
        }
        simpleData.addAll(filterList)
        notifyDataSetChanged()
        // Runs after the list swap, so the total counts only the rows that passed the filter.
        updateTotalValue()
    }

    fun updateData(items: List<Pair<String, Long>>){
        simpleData.clear()
        // Clearing first makes a repeated call replace the rows instead of appending to them.
        originItems.clear()
        simpleData.addAll(items)
        originItems.addAll(items)
        notifyDataSetChanged()
        updateTotalValue()
    }

    /**
     * LiveData.setValue must be called on the main thread. Example: visible counts 3 and 5 give a
     * total of 8; rows with the -1 marker (no count) add nothing.
     */
    private fun updateTotalValue(){
        totalSearchCountLiveData.value = simpleData.map {
            it.second
        }.filter { it != -1L }.sum()
    }

    inner class SimpleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        val countTextView: TextView = view.findViewById(R.id.countTextView)
        val rankingTextView: TextView = view.findViewById(R.id.rankingTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        return SimpleViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.viewholder_text, parent, false)
        )
    }

    override fun getItemCount(): Int = simpleData.size

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val item = simpleData[position]
        val title = item.first
        val count = item.second
        val isVisible = count != -1L
        // Rank comes from the position in the shown list, so filtering renumbers the rows and the
        // first match is always "1 위".
        val ranking = "${position+1} 위"

        // count가 -1이면 개수와 순위는 보이지 않게 변경
        holder.apply {
            titleTextView.text = title
            countTextView.visibility = if(isVisible) View.VISIBLE else View.GONE
            rankingTextView.visibility = if(isVisible) View.VISIBLE else View.GONE
            // The text is still set for -1 rows; only the GONE visibility above hides it.
            countTextView.text = "${withComma(count)}개"
            rankingTextView.text = ranking
        }
        // The listener is set again on every bind, so a recycled holder reports its current title.
        holder.itemView.setOnClickListener {
            event?.invoke(title)
        }
    }
}
