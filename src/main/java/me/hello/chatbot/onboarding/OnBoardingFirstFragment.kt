/*
 * Shows the first onboarding page with one fixed layout. The page has a red, underlined subtitle
 * and a banner image. The banner depends on whether `getAppType` reports "line" and, in that case,
 * on the device language.
 */
package me.hello.chatbot.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.jaychang.st.SimpleText
import java.util.Locale
import me.hello.chatbot.R
import me.hello.chatbot.util.getAppType

class OnBoardingFirstFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_onboarding_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        // The same string is both the source and the target of `all`, so the whole subtitle takes
        // the style.
        val simple = SimpleText.from(getString(R.string.onboarding_first_sub2))
            .all(getString(R.string.onboarding_first_sub2))
            .textColor(R.color.red)
            .underline()
        requireView().findViewById<TextView>(R.id.boldTextView).text = simple
        val language = Locale.getDefault().language
        if (context.isLine()) {
            // "ko", "en", "ja" and "zh" each get their own banner, and any other language falls
            // back to the "ko" banner.
            val drawable = when (language) {
                "ko" -> {
                    R.drawable.ic_banner_line_kr
                }
                "en" -> {
                    R.drawable.ic_banner_line_en
                }
                "ja" -> {
                    R.drawable.ic_banner_line_jp
                }
                "zh" -> {
                    R.drawable.ic_banner_line_tw
                }
                else -> R.drawable.ic_banner_line_kr
            }
            // Both branches load into the same `bannerImageView` because one layout serves both
            // app types.
            Glide.with(context).load(drawable).into(requireView().findViewById<ImageView>(R.id.bannerImageView))
        } else {
            Glide.with(context).load(R.drawable.ic_banner).into(requireView().findViewById<ImageView>(R.id.bannerImageView))
        }


    }

    /**
     * A null context counts as not "line", so `getAppType` is only called with a real context.
     */
    private fun Context?.isLine(): Boolean {
        return when {
            this == null -> {
                false
            }
            else -> {
                getAppType(this) == "line"
            }
        }

    }
}
