/*
 * Binds each (name, description, link) triple to a `text_row_item` row, showing the name and the
 * description. The row's check button fires an ACTION_VIEW intent for a page, and the description
 * text decides which page that is.
 */
package me.hello.chatbot.opensource

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R

/**
 * `context` starts the view intents, so it needs to be able to launch activities;
 * `OpenSourceActivity` passes itself.
 */
class OpenSourceAdapter(val context: Context, private val dataSet: MutableList<Triple<String, String, String>>) :
    RecyclerView.Adapter<OpenSourceAdapter.ViewHolder>() {
    /**
     * Looks up the three row views once per inflated row, so rebinding a recycled row skips
     * `findViewById`.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView
        val contentTextView: TextView
        val checkButton: TextView

        init {
            titleTextView = view.findViewById(R.id.titleTextView)
            contentTextView = view.findViewById(R.id.contentTextView)
            checkButton = view.findViewById(R.id.checkButton)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.text_row_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.titleTextView.text = dataSet[position].first
        val text = dataSet[position].second
        viewHolder.contentTextView.text = text
        // The listener is replaced on each bind and captures this row's description, so a recycled
        // view never keeps an earlier row's target.
        viewHolder.checkButton.setOnClickListener {
            when {
                // The tests run in order: "Apache License 2.0" opens the general Apache page, and
                // "The MIT License (MIT)" opens the MIT article. A description containing both
                // phrases would take the Apache branch.
                text.contains("Apache License") -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apache.org/licenses/LICENSE-2.0"))
                    context.startActivity(intent)
                }
                text.contains("MIT License") -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org/wiki/MIT_License"))
                    context.startActivity(intent)
                }
                else -> {
                    // This is the only branch that uses the entry's own link. It is read with the
                    // position captured at bind time.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(dataSet[position].third))
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * The row count is the list size, and this adapter never changes the list.
     */
    override fun getItemCount() = dataSet.size

}
