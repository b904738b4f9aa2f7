package me.hello.chatbot.util

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

object BottomNavigationViewHelper {
    /**
     * Every item keeps its label and its place, whichever item is selected.
     */
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
        view.isItemHorizontalTranslationEnabled = false
    }
}
