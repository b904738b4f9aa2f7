package me.hello.chatbot.alarm.expandfab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Holds an ExpandableFab and its FabOptions: the options are hidden until the fab is clicked, and
 * each click of the fab shows or hides them again.
 */
class ExpandableFabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    class OrientationConfiguration {
        val fabOptions = mutableListOf<FabOption>()
    }

    val portraitConfiguration = OrientationConfiguration()

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is FabOption) {
                child.visibility = View.GONE
                portraitConfiguration.fabOptions.add(child)
            } else if (child is ExpandableFab) {
                child.setOnClickListener {
                    val show = portraitConfiguration.fabOptions.any { it.visibility != View.VISIBLE }
                    portraitConfiguration.fabOptions.forEach { it.visibility = if (show) View.VISIBLE else View.GONE }
                }
            }
        }
    }
}
