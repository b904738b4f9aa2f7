/*
 * Shows the fourth onboarding page. It inflates one of two layouts and then loads a guide image
 * into the view that this layout holds. Both the layout and the image depend on whether
 * `getAppType` reports "line" and, in that case, on the device language.
 */
package me.hello.chatbot.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.util.Locale
import me.hello.chatbot.R
import me.hello.chatbot.util.getAppType

class OnBoardingForthFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null container makes `isLine` return false, which selects the non-"line" layout.
        // `onViewCreated` repeats the test on the view's context to pick the matching view id.
        return if (container?.context.isLine()) {
            inflater.inflate(R.layout.fragment_onboarding_forth_jp, container, false)
        } else {
            inflater.inflate(R.layout.fragment_onboarding_forth, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val language = Locale.getDefault().language
        if (context.isLine()) {
            // "ko" and "zh" each get their own image, while "en", "ja" and any other language
            // share one.
            val drawable = when (language) {
                "ko" -> {
                    R.drawable.kr_noti
                }
                "en" -> {
                    R.drawable.jp_noti
                }
                "ja" -> {
                    R.drawable.jp_noti
                }
                "zh" -> {
                    R.drawable.tw_noti
                }
                else -> R.drawable.jp_noti
            }
            Glide.with(context).load(drawable).into(requireView().findViewById<ImageView>(R.id.lineGuideView))
        } else {
            // This id belongs to the non-"line" layout, so it relies on `onCreateView` having
            // taken the same branch.
            Glide.with(context).load(R.drawable.setting1).into(requireView().findViewById<ImageView>(R.id.katokGuideView))
        }
    }

    /**
     * A null context gives false instead of calling `getAppType`.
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
