/*
 * Shows five user reviews in a RecyclerView, each row pairing a user name with review text from
 * string resources. The resource-ID pairs are shuffled once when the adapter is built, so each
 * instance shows its own order and keeps it while it lives; onBindViewHolder reads the pair at the
 * bound position.
 */
package me.hello.chatbot.alarm.premium

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.hello.chatbot.R

class PremiumReviewAdapter(var context: Context) :
    RecyclerView.Adapter<PremiumReviewAdapter.ReviewViewHolder>() {
    /**
     * first holds the user-name string ID and second the review string ID.
     */
    var pairData: List<Pair<Int, Int>> = mutableListOf<Pair<Int, Int>>(
        Pair(
            R.string.app_p_real_user1,
            R.string.app_p_real_review1
        ),
        Pair(
            R.string.app_p_real_user2,
            R.string.app_p_real_review2
        ),
        Pair(
            R.string.app_p_real_user3,
            R.string.app_p_real_review3
        ),
        Pair(
            R.string.app_p_real_user4,
            R.string.app_p_real_review4
        ),
        Pair(
            R.string.app_p_real_user5,
            R.string.app_p_real_review5
        )
    ).shuffled()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
        // Passing false for attachToRoot lets RecyclerView attach the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_review, parent, false)
        return ReviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
        // setText with an Int loads that string resource rather than printing the number.
        holder.userNameTextView.setText(pairData[position].first)
        holder.reviewTextView.setText(pairData[position].second)
    }

    override fun getItemCount(): Int {
        return pairData.size
    }

    /**
     * Finds both TextViews once per row, so rebinding skips searching the view tree.
     */
    inner class ReviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var userNameTextView: TextView = view.findViewById<TextView>(R.id.userNameTextView)
        var reviewTextView: TextView = view.findViewById<TextView>(com.allabout.katok.R.id.reviewTextView)
    }
}
