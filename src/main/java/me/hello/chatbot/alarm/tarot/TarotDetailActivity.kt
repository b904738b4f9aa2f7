/*
 * Shows the full reading for one tarot card chosen by name. onCreate reloads the card data and
 * finds the card whose name equals the "tarotItem" extra that the companion's startActivity puts
 * in the intent. It then fills in the image, affirmation, name, keywords, arcana, fortune, light
 * and shadow meanings and questions. The close and arcana listeners are set either way, but if no
 * card matches, the content views keep their layout defaults.
 */
package me.hello.chatbot.alarm.tarot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import coil.Coil
import coil.request.ImageRequest
import com.afollestad.materialdialogs.MaterialDialog
import me.hello.chatbot.R
import me.hello.chatbot.alarm.data.loadTarotData

class TarotDetailActivity : AppCompatActivity() {
    companion object{
        /**
         * tarotItem must be a card name exactly as it is stored in the data, because onCreate
         * compares names without trimming.
         */
        fun startActivity(context: Context,tarotItem:String){
            val intent=Intent(context,TarotDetailActivity::class.java)
            intent.putExtra("tarotItem",tarotItem)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tarot_detail)
        val tarotItem=intent.getStringExtra("tarotItem")
        var data = loadTarotData(this)
        // Look up the card by its name
        val card = data?.cards?.find { it.name == tarotItem }
        val img=findViewById<ImageView>(R.id.dreamImageView)
        val affirm=findViewById<TextView>(R.id.affirmation)
        val nameTextView = findViewById<TextView>(R.id.nameTextView)
        val keywordTextView = findViewById<TextView>(com.allabout.katok.R.id.keywordTextView)
        val arcanaTextView = findViewById<TextView>(R.id.arcanaTextView)
        val fortuneTellingTextView = findViewById<TextView>(R.id.fortuneTellingTextView)
        val lightsTextView = findViewById<TextView>(R.id.lightsTextView)
        val shadowTextView = findViewById<TextView>(R.id.shadowTextView)
        val qnaTextView = findViewById<TextView>(R.id.qnaTextView)

        val closeImageView = findViewById<ImageView>(R.id.closeImageView)

        // The dialog explains arcana in general rather than this card's arcana, so it works even
        // when no card was found.
        arcanaTextView.setOnClickListener {

            MaterialDialog(it.context).show {
                title(text = getString(R.string.what_is_arcana))
                message(text = getString(R.string.arcana_role))
                positiveButton(R.string.ok){dismiss()}
            }
        }

        closeImageView.setOnClickListener {
            finish()
        }


        if (card != null) {
            val lights = card.meanings.getLights().joinToString("\n")
            val imageId = resources.getIdentifier(card.imgFileName(),"drawable", packageName)

            // Coil loads the drawable asynchronously, so the image can appear after the text views
            // are already filled.
            img.apply {
                Coil.imageLoader(context).enqueue(
                    ImageRequest.Builder(context).data(imageId).target(this).build()
                )
            }
            affirm.text = card.getAffirm().trim()
            // The affirmation is trimmed first, so text made only of whitespace also hides the
            // view.
            affirm.visibility = if(affirm.text.isNotEmpty()) View.VISIBLE else View.GONE

            nameTextView.text = card.name
            // Keywords are shown in parentheses and separated by commas, so ["a", "b"] becomes
            // "(a, b)".
            keywordTextView.text = "(${card.keywords.joinToString(", ")})"
            arcanaTextView.text= card.arcana
            fortuneTellingTextView.text = card.fortuneTelling.joinToString(" ")
            // Lights and shadows are numbered from 1, one per line, so ["x", "y"] gives "1. x" and
            // "2. y" on separate lines.
            lightsTextView.text = card.meanings.getLights().mapIndexed { index, item -> "${index+1}. $item" }.joinToString("\n")
            shadowTextView.text = card.meanings.getShadows().mapIndexed { index, item -> "${index+1}. $item" }.joinToString("\n")
            // Questions are joined one per line with no numbering, unlike the lists above.
            qnaTextView.text = card.questionsToAsk.joinToString("\n")
        }


    }
}
