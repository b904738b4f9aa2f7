/*
 * Shows one tarot card per day and lets the user open its details. onCreate loads the card list
 * for the device language, reuses the card saved under today's yyyyMMdd date or draws a random
 * one, and loads its drawable into majorBackView with Coil. Flipping the card reveals the button
 * row, and the retry button draws again at random without saving. The detail button saves today's
 * card and opens TarotDetailActivity for premium users or while the open count is below 3;
 * otherwise it shows a toast and opens BillingActivity.
 */
package me.hello.chatbot.alarm.tarot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import coil.Coil
import coil.request.ImageRequest
import com.wajahatkarim3.easyflipview.EasyFlipView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import me.hello.chatbot.R
import me.hello.chatbot.alarm.billing.BillingPrefs
import me.hello.chatbot.alarm.data.TarotCard
import me.hello.chatbot.alarm.data.loadTarotData
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.billing.BillingActivity

class TarotStartActivity : AppCompatActivity() {
    companion object {
        /**
         * Starts the screen with no extras, because the card is chosen in onCreate and is not
         * passed in.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, TarotStartActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The retry button changes this and the detail button reads it, so the saved name is whichever
     * card is showing at that moment. It stays null if no card data loaded.
     */
    var selectedTarot: TarotCard? = null
    /**
     * The calendar is read once in onCreate, so currentDate stays at the date on which the screen
     * was created.
     */
    private val calendar = Calendar.getInstance()
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tarot_start)
        val tarotData = loadTarotData(this, Locale.getDefault().language)
        // 카드뒤집는 View
        val majorCardFlipView = findViewById<EasyFlipView>(R.id.majorCardFlipView)
        // 태로 이미지가 있는 View
        val majorBackView = findViewById<ImageView>(R.id.majorBackSideImageView)
        // 재도전 ImageView
        val retryImageView = findViewById<ImageView>(R.id.retryImageView)
        // 카드를 뒤집은 뒤 보여주는 버튼 View
        val tarotButtonView = findViewById<FrameLayout>(R.id.tarotButtonView)
        val backImageView = findViewById<ImageView>(com.allabout.katok.R.id.backImageView)
        backImageView.setOnClickListener {
            finish()
        }

        // 알아보기
        val showDetailCardView = findViewById<CardView>(R.id.showDetailCardView)
        // 과거 기록보기
        val historyCardView = findViewById<CardView>(R.id.historyCardView)

        // 오늘 날짜 가져오기
        val currentDate = dateFormat.format(calendar.time)

        // If several saved entries share today's date, the first one in the list wins. Its name is
        // then matched against the loaded cards, and random() throws if the card list is empty.
        val savedTarot = SharedPref.getTarots().filter { it.date == currentDate }.firstOrNull()
        // 오늘 날짜에 저장된 타로가 없을경우 랜덤타로를 선택
        selectedTarot = tarotData?.cards?.firstOrNull { it.name == savedTarot?.name } ?:tarotData?.cards?.random()

        // getIdentifier finds the drawable by the card's image file name and returns 0 when no
        // drawable has that name.
        val backResourceId = resources.getIdentifier(
            selectedTarot?.imgFileName(),
            "drawable",
            packageName
        )
        val backImageLoad = Coil.imageLoader(majorBackView.context)
        val backRequest = ImageRequest.Builder(majorBackView.context)
            .data(backResourceId)
            .target(majorBackView)
            .build()
        // enqueue loads asynchronously, so the image can appear after onCreate has returned.
        backImageLoad.enqueue(backRequest)

        historyCardView.setOnClickListener {
            TarotHistoryActivity.startActivity(it.context)
        }

        // A card drawn here is not saved. It becomes today's card only if the detail button is
        // pressed afterwards, and the draw can repeat the current card.
        retryImageView.setOnClickListener {
            // 재설정
            selectedTarot = tarotData?.cards?.random()
            // The same lookup and load as for the first card, using the new card's image name.
            val backResourceId = resources.getIdentifier(
                selectedTarot?.imgFileName(),
                "drawable",
                packageName
            )
            val backImageLoad = Coil.imageLoader(majorBackView.context)
            val backRequest = ImageRequest.Builder(majorBackView.context)
                .data(backResourceId)
                .target(majorBackView)
                .build()
            backImageLoad.enqueue(backRequest)
        }

        // 애니메이션 속도 설정
        majorCardFlipView.flipDuration = 1200
        majorCardFlipView.flipEnabled = true
        // Runs on every flip, so the button row becomes visible after the first flip and stays
        // visible.
        majorCardFlipView.setOnFlipListener { _, _ ->
            tarotButtonView.visibility = View.VISIBLE
        }
        showDetailCardView.setOnClickListener {
            val context = it.context
            val billingPrefs = BillingPrefs(context)


            // Premium users always pass. Other users pass only while the count is below 3, so a
            // count of 2 opens the details and a count of 3 shows the toast.
            if (billingPrefs.isPremium || SharedPref.getTarotOpenCount() < 3) {
                Log.e("test", "selectedTarot?.name : ${selectedTarot?.name}")
                // Saved under the date fixed in onCreate before details open. A null card saves
                // and passes an empty name.
                SharedPref.saveTarot(currentDate, selectedTarot?.name ?: "")
                TarotDetailActivity.startActivity(this, selectedTarot?.name ?: "")
            } else {
                // 비사용자가 3회를 넘게 사용한경우
                Toast.makeText(
                    this,
                    getString(R.string.non_subscribers_can_use_tarot_up_to_a_maximum_of_3_times),
                    Toast.LENGTH_LONG
                ).show()
                // Uses the clicked view's context, while the toast above uses the activity.
                BillingActivity.startActivity(context)
            }
        }
    }

}
