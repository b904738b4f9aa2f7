/*
 * Feeds a GridView of past tarot draws, where each cell shows a card's date and its drawable image
 * loaded through Coil. getView inflates card_item_history only when the grid passes in no recycled
 * view. It keeps the two child views in a holder stored in the view's tag, so reused cells skip
 * the findViewById lookups.
 */
package me.hello.chatbot.alarm.tarot

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import java.io.IOException
import me.hello.chatbot.R
import me.hello.chatbot.alarm.data.TarotCard

class GridViewCadHistoryAdapter(
    var listCard: List<TarotCard>?,
    var context: Context
) : BaseAdapter() {
    /**
     * A null list counts as empty, so the grid asks for no cells. getItem and getView can then
     * assert non-null, because they are only called for positions below this count.
     */
    override fun getCount(): Int  = listCard?.size ?: 0

    override fun getItem(position: Int): Any = listCard!![position]

    /**
     * The id is just the position, and TarotHistoryActivity's click listener turns it back into an
     * index into its list.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    private inner class ViewImageTextHolder {
        lateinit var date_history: TextView
        lateinit var card_history_image : ImageView
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var view = view
        val viewImageTextHolder: ViewImageTextHolder
        if(view== null) {
            view = LayoutInflater.from(context).inflate(R.layout.card_item_history,parent,false)
            viewImageTextHolder = ViewImageTextHolder()
            viewImageTextHolder.date_history = view.findViewById(R.id.date_history)
            viewImageTextHolder.card_history_image = view.findViewById(R.id.card_history_image)
            view.tag=viewImageTextHolder
        } else {
            // A recycled view already carries the holder set in the branch above, so this cast
            // relies on every view passed back having been made by this adapter.
            viewImageTextHolder = view.tag as ViewImageTextHolder
        }
        val card = listCard!![position]
        var dateText  = card.date
        var year = ""
        var month = ""
        var day = ""
        // Dates are stored as yyyyMMdd; show them as "yyyy. MM. dd"
        if (dateText.length==8) {
            year = dateText.substring(0,4)
            month  = dateText.substring(4,6)
            day= dateText.substring(6)
            dateText = "${year}. ${month}. ${day}"
        }
        viewImageTextHolder.date_history.text =dateText

        try {
            // The drawable is found by name at run time, and getIdentifier returns 0 when no
            // drawable has that name.
            val imageId = context.resources.getIdentifier(card.imgFileName(),"drawable", context.packageName)

            viewImageTextHolder.card_history_image.apply {
                Coil.imageLoader(this.context).enqueue(
                    ImageRequest.Builder(this.context).data(imageId).target(this).build()
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return view!!
    }
}
