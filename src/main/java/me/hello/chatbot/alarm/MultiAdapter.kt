/*
 * Backs a ViewPager2 with a list of fragments: each addFragment call appends one page, and the
 * page count and page lookup both read that list.
 */
package me.hello.chatbot.alarm

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class MultiAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    fun addFragment(fragment: Fragment, title: String = "", tabNum: String = "", data: String = "") {
        fragments.add(fragment)
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // The position indexes the list directly, so the first fragment added is page 0.
        return fragments[position]
    }


}
