/*
 * Extension on ChatGroupFragment that keeps the group list adapter and the two hint text views in
 * step with currentDialogs and the search box. An empty list shows both hints. Otherwise the hints
 * are hidden and the adapter gets either every group or the getFilteredGroup result for the typed
 * text.
 */
package me.hello.chatbot.chatroom.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import me.hello.chatbot.R

// Shows the empty-state hints, or the group list filtered by the current search text.
fun ChatGroupFragment.refreshDialogsVisibility() {
    // view!! throws if this runs while the fragment has no view, so call it only between
    // onCreateView and onDestroyView.
    if (this.currentDialogs.isEmpty()) {
        this.dialogsAdapter.setItems(this.currentDialogs)
        view!!.findViewById<TextView>(R.id.emptyTextView2)?.visibility =
            View.VISIBLE
        view!!.findViewById<TextView>(R.id.helperGuideView)?.visibility =
            View.VISIBLE
    } else {
        view!!.findViewById<TextView>(R.id.emptyTextView2)?.visibility =
            View.GONE
        view!!.findViewById<TextView>(R.id.helperGuideView)?.visibility =
            View.GONE

        val editText = view!!.findViewById<EditText>(
            R.id.searchEditText
        )
        if (editText?.text.isNullOrEmpty()) {
            this.dialogsAdapter.setItems(
                this.currentDialogs
            )
        } else {
            this.dialogsAdapter.setItems(
                getFilteredGroup(editText?.text.toString())
            )
        }
    }
    this.dialogsAdapter.notifyDataSetChanged()
}
