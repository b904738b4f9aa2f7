/*
 * Shows the fifth onboarding page, choosing its layout and guide image by whether `getAppType`
 * reports "line" and, in that case, by the device language. The notification button closes the
 * hosting `OnBoardingActivity` when its `from` is "chat" and otherwise calls its
 * `checkPermission`. A guide string is styled so each occurrence of a bold phrase is red and
 * underlined.
 */
package me.hello.chatbot.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.jaychang.st.SimpleText
import java.util.Locale
import me.hello.chatbot.OnBoardingActivity
import me.hello.chatbot.R
import me.hello.chatbot.util.getAppType

class OnBoardingFifthFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // `container` may be null; the nullable-receiver `isLine` then returns false, so the
        // non-"line" layout is inflated.
        return if (container?.context.isLine()) {
            inflater.inflate(R.layout.fragment_onboarding_fifth_jp, container, false)
        } else {
            inflater.inflate(R.layout.fragment_onboarding_fifth, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When there is no host the button is left without a listener; a host of any other type
        // would make this cast throw.
        val activity = activity as OnBoardingActivity?
        if (activity != null) {
            requireView().findViewById<Button>(R.id.notificationButton).setOnClickListener {
                if (activity.from == "chat") {
                    activity.finish()
                } else {
                    activity.checkPermission()
                }
            }
        }
        val context = view.context
        val language = Locale.getDefault().language
        if (context.isLine()) {
            // "ko" and "zh" each get their own image, while "en", "ja" and every other language
            // code share one image.
            val drawable = when (language) {
                "ko" -> {
                    R.drawable.kr_permission
                }
                "en" -> {
                    R.drawable.jp_permission
                }
                "ja" -> {
                    R.drawable.jp_permission
                }
                "zh" -> {
                    R.drawable.tw_permission
                }
                else -> R.drawable.jp_permission
            }
            // Each branch targets a view id from a different layout, so this test must agree with
            // the one in `onCreateView`; otherwise `findViewById` finds no view.
            Glide.with(context).load(drawable).into(requireView().findViewById<ImageView>(R.id.secondGuideImageView))
        } else {
            Glide.with(context).load(R.drawable.setting2)
                .into(requireView().findViewById<ImageView>(R.id.katokPermissionView))
        }

        val guideText = getString(R.string.onboarding_third_sub2)
        val boldText = getString(R.string.onboarding_fifth_font_bold)
        // `all(boldText)` picks out every occurrence of the bold phrase inside the guide text, and
        // only those get the red, underlined style.
        val simple = SimpleText.from(guideText)
            .all(boldText)
            .textColor(R.color.red)
            .underline()
        requireView().findViewById<TextView>(R.id.subGuideTextView).text = simple

    }

    /**
     * A null context returns false without calling `getAppType`, which lets callers pass
     * `container?.context` directly.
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
