/*
 * Shows a screen listing third-party components, each with a license description and a link.
 * `sourceList` builds the entries as triples of name, description and link, and two of the
 * descriptions come from string resources. `onCreate` passes the list to `OpenSourceAdapter` on
 * the RecyclerView and makes the back button close the screen. When a row is tapped, the adapter
 * chooses the page to open from the description text, not only from the stored link.
 */
package me.hello.chatbot.opensource

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R

class OpenSourceActivity : AppCompatActivity() {

    /**
     * Builds a new list on each call, in the order the rows appear. It reads resource strings
     * through the activity itself, so it must run after the activity has a context, as it does
     * when called from `onCreate`.
     */
    fun sourceList(context: Context): MutableList<Triple<String, String, String>> {
        // These two strings fill the description slot of later entries, so they follow the device
        // locale, while the other descriptions are fixed text.
        val weatherGuideText = getString(R.string.weather_data_guide)
        val gptGuideText = getString(R.string.gpt_guide)
        // Each Triple is (name, description, link). Because the adapter matches on the
        // description, any entry whose description contains "Apache License" or "MIT License"
        // opens a general license page when tapped, and its own third element is ignored. Only
        // entries with other descriptions, such as the two resource-based ones and the last two,
        // open their own link. New entries therefore need a description that leads to the intended
        // page.
        return mutableListOf(
            Triple(
                "AndroidX",
                "Apache License 2.0",
                "https://raw.githubusercontent.com/androidx/androidx/androidx-main/LICENSE.txt"
            ),
            Triple(
                "Android",
                "Apache License 2.0",
                "https://www.apache.org/licenses/LICENSE-2.0"
            ),
            Triple(
                "Firebase",
                "Apache License 2.0",
                "https://www.apache.org/licenses/LICENSE-2.0"
            ),
            Triple(
                "Rxjava",
                "Apache License 2.0",
                "https://github.com/ReactiveX/RxJava/blob/3.x/LICENSE"
            ),
            Triple(
                "Afollestad material-dialogs",
                "Apache License 2.0",
                "https://github.com/afollestad/material-dialogs/blob/main/LICENSE.md"
            ),
            Triple(
                "MaterialDateTimePicker",
                "Apache License 2.0",
                "https://www.apache.org/licenses/LICENSE-2.0"
            ),
            Triple(
                "SirLordPouya LoadingFragment",
                "Apache License 2.0",
                "https://github.com/SirLordPouya/LoadingFragment/blob/master/LICENSE.md"
            ),
            Triple(
                "Glide",
                "Apache License 2.0",
                "https://github.com/bumptech/glide/blob/master/LICENSE"
            ),
            Triple(
                "Koushikdutta Ion",
                "Apache License 2.0",
                "https://github.com/bumptech/glide/blob/master/LICENSE"
            ),
            Triple(
                "SimpleText",
                "Apache License 2.0",
                "https://github.com/jaychang0917/SimpleText/blob/master/LICENSE"
            ),
            Triple(
                "Viewpagerdotsindicator",
                "Apache License 2.0",
                "https://github.com/tommybuonomo/dotsindicator/blob/master/LICENSE"
            ),
            Triple(
                "Stfalcon-imageviewer",
                "Apache License 2.0",
                "https://github.com/stfalcon-studio/StfalconImageViewer/blob/master/LICENSE"
            ),
            Triple(
                "Yanzhenjie album",
                "Apache License 2.0",
                "https://github.com/yanzhenjie/Album/blob/master/LICENSE"
            ),
            Triple(
                "Angads25 toggle",
                "Apache License 2.0",
                "https://github.com/singhangadin/android-toggle/blob/release/LICENSE"
            ),
            Triple(
                "MPAndroidChart",
                "Apache License 2.0",
                "https://github.com/PhilJay/MPAndroidChart/blob/master/LICENSE"
            ),
            Triple(
                "Sandwich",
                "Apache License 2.0",
                "https://github.com/skydoves/sandwich/blob/main/LICENSE"
            ),
            Triple(
                "Pageloader",
                "Apache License 2.0",
                "https://github.com/arierie/pageloader/blob/master/LICENSE.txt"
            ),
            Triple(
                "Patternlockview",
                "Apache License 2.0",
                "https://github.com/arierie/pageloader/blob/master/LICENSE.txt"
            ),
            Triple(
                "FinestWebView-Android",
                "The MIT License (MIT)",
                "https://github.com/TheFinestArtist/FinestWebView-Android"
            ),
            Triple(
                "Koin",
                "The MIT License (MIT)",
                "https://github.com/InsertKoinIO/koin/blob/main/LICENSE"
            ),
            Triple(
                "Acsbendi:Android-Request-Inspector-WebView",
                "The MIT License (MIT)",
                "https://github.com/acsbendi/Android-Request-Inspector-WebView/blob/master/LICENSE"
            ),
            Triple(
                "Jsoup",
                "The MIT License (MIT)",
                "https://github.com/jhy/jsoup/blob/master/LICENSE"
            ),
            Triple(
                "Weather data",
                weatherGuideText,
                "https://www.kogl.or.kr/info/license.do"
            ),
            Triple(
                "ChatGPT",
                gptGuideText,
                "https://chat.openai.com/"
            ),
            Triple(
                "ChatGPT replies",
                "As an artificial intelligence language model developed by OpenAI, ChatGPT does not directly use or store cookies. However, if you use ChatGPT through a website or application that uses cookies, such as OpenAI's GPT-3 Playground or other tools that integrate ChatGPT's functionality, then those cookies may be used to facilitate your interactions with the model. " +
                        "즉 다른 도구와 같은 쿠키를 사용하는 웹 사이트나 응용 프로그램을 통해 ChatGPT를 사용하는 경우 이러한 쿠키는 모델과의 상호 작용을 촉진하는 데 사용될 수 있습니다. 따라서 저희 서비스는 ChatGPT 모델과 상호작용에만 사용되며, 별도의 클라이언트의 정보를 서버에 저장하거나 사용하지 않습니다.",
                "https://openai.com/"
            ),
            Triple(
                "Privacy and Cookie Policy",
                "We do not save any data in server",
                "https://openai.com/"
            )
        )
    }

    /**
     * `setContentView` must come first, because the `findViewById` calls below only find views
     * after the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_source)

        // Finishing only this activity returns the user to whatever screen opened it.
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        val openSourceListView = findViewById<RecyclerView>(R.id.openSourceList)
        // The activity passes itself, and the list is built fresh for every `onCreate`, including
        // after a configuration change.
        val sourceList = sourceList(this)
        // The activity is also the context the adapter uses to start the browser intents from row
        // taps.
        val adapter = OpenSourceAdapter(this, sourceList)
        openSourceListView.adapter = adapter
        // Asks the RecyclerView to bind every row from the newly attached list.
        adapter.notifyDataSetChanged()
    }
}
