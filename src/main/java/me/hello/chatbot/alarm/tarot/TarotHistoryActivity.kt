/*
 * Lists the user's past tarot draws in a grid, newest first. onCreate reads the saved draws from
 * SharedPref and matches each one against the loaded card data. It stamps each copy with its saved
 * date and hands the sorted list to GridViewCadHistoryAdapter, and tapping a cell opens
 * TarotDetailActivity for that card. When no draw resolves to a card, the grid gets no adapter and
 * the empty text is shown instead.
 */
package me.hello.chatbot.alarm.tarot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import me.hello.chatbot.R
import me.hello.chatbot.alarm.data.TarotCard
import me.hello.chatbot.alarm.data.loadTarotData
import me.hello.chatbot.alarm.util.SharedPref

class TarotHistoryActivity : AppCompatActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, TarotHistoryActivity::class.java))
        }
    }

    lateinit var gridViewHistory: GridView
    var list: ArrayList<TarotCard> ? = null
    var gridViewCadHistoryAdapter: GridViewCadHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tarot_history2)
        gridViewHistory = findViewById(R.id.gridview_history)
        val empty = findViewById<TextView>(com.allabout.katok.R.id.emptyTextView)
        val backImageView = findViewById<ImageView>(com.allabout.katok.R.id.backImageView)
        backImageView.setOnClickListener {
            finish()
        }
        val context=this
        var data = loadTarotData(context)
        val tarots = SharedPref.getTarots()
        // Saved entries whose trimmed name matches no card are dropped. Each entry gets its own copy
        // of the card (through Gson, as a card read from the file may lack fields), so two draws of
        // the same card keep their own dates.
        val list = tarots.mapNotNull { saved ->
            Log.e("test","saved?.name : "+saved.name)
            val card = data?.cards?.find { it.name.trim() == saved.name.trim() }
                ?.let { Gson().fromJson(Gson().toJson(it), TarotCard::class.java) }
            // For an unmatched entry card is null, so the safe call skips the date, and mapNotNull
            // then drops the null.
            card?.date = saved.date
            card
        }.toMutableList()

        // The list is empty both when nothing was saved and when no saved name matched a card.
        if (list.isNotEmpty()) {
            // The sort compares date strings as text, which gives calendar order for fixed-width
            // yyyyMMdd values, so the latest draw comes first.
            list.sortByDescending { it.date }

            list.forEach {
                Log.e("test",it.name+", "+it.date+", "+ it.imgFileName())
            }
            gridViewCadHistoryAdapter = GridViewCadHistoryAdapter(list, context)
            gridViewHistory.adapter = gridViewCadHistoryAdapter
            // The adapter's item id is the position, so id.toInt() indexes the same sorted list
            // the grid shows. The name passed on is the data's untrimmed name, which the detail
            // screen needs for its exact match.
            gridViewHistory.setOnItemClickListener{ parent, view, position, id ->
                TarotDetailActivity.startActivity(this,list[id.toInt()].name)
            }
            empty.visibility = View.GONE

        } else {
            empty.visibility = View.VISIBLE
        }

    }
    private fun getListCardHistory() {
    }
}
