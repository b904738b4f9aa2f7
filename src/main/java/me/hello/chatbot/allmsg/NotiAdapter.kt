/*
 * Turns a paged stream of NotificationInfoData into list rows for NotiListFragment.
 * PagingDataAdapter diffs incoming pages with DIFF_CALLBACK, onCreateViewHolder inflates a row and
 * hands it the fragment, and onBindViewHolder passes the adapter position and the possibly null
 * item to MyViewHolder.bind. bind picks between the content layout and a locked layout by position
 * and premium state, fills texts and the app icon, and wires the detail and delete dialogs.
 * Deletion goes back through the fragment's deleteNotiById.
 */
package me.hello.chatbot.allmsg

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice

import me.hello.chatbot.R
import me.hello.chatbot.alarm.billing.BillingPrefs
import me.hello.chatbot.alarm.setVisibility
import me.hello.chatbot.allmsg.data.NotificationInfoData
import me.hello.chatbot.billing.BillingActivity

class NotiAdapter(val notiListFragment: NotiListFragment) :
    PagingDataAdapter<NotificationInfoData, NotiAdapter.MyViewHolder>(DIFF_CALLBACK) {
    /**
     * Looks up every child view once when the row is created; the fragment reference is kept only
     * so the delete choice can reach deleteNotiById.
     */
    class MyViewHolder(val view: View, val notiListFragment: NotiListFragment) : RecyclerView.ViewHolder(view) {
        private val textView: TextView = view.findViewById(R.id.textView)
        private val infoTextView: TextView = view.findViewById(R.id.infoTextView)
        private val appIconImageView: ImageView = view.findViewById(R.id.appIconImageView)
        private val moreImageView: ImageView = view.findViewById(R.id.moreImageView)
        private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        private val dateTextView: TextView = view.findViewById(R.id.dateTextView)
        private val subTextView: TextView = view.findViewById(R.id.subTextView)
        private val contentTitleTextView: TextView = view.findViewById(R.id.contentTitleTextView)
        private val contentTextView: TextView = view.findViewById(R.id.contentTextView)
        private val showLayout: LinearLayout = view.findViewById(R.id.showLayout)
        private val emptyLayout: LinearLayout = view.findViewById(com.allabout.katok.R.id.emptyLayout)

        /**
         * The lock check runs before the null check, so placeholder rows get it too. With a free
         * user, position 14 shows its content and position 15 shows emptyLayout instead.
         */
        fun bind(position: Int, item: NotificationInfoData?) {
            // From the 15th position on, only premium users see the content
            if (position >= 15 && !BillingPrefs(view.context).isPremium) {
                showLayout.setVisibility(false)
                emptyLayout.setVisibility(true)
            } else {
                showLayout.setVisibility(true)
                emptyLayout.setVisibility(false)
            }

            // Tapping the locked layout opens the purchase screen from the row's own context.
            emptyLayout.setOnClickListener {
                BillingActivity.startActivity(view.context)
            }

            // getItem gives null for a placeholder that has not loaded yet; then only the lock
            // state above is applied.
            if (item != null) {
                infoTextView.text = item.toString()
                textView.text = "Item ID: ${item.id}, Time: ${item.time}" ?: "Loading..."
                Log.e("test", "Time: ${item.time}")

                // Null when the package is no longer installed, see getAppIconByPackageName.
                val appIcon = getAppIconByPackageName(view.context, item.packageName)

                appIconImageView.load(appIcon)

                titleTextView.text = item.appLabel
                dateTextView.text = item.formatTime()

                // Each optional line is hidden when it has nothing to show, so a notification
                // without subtext or title takes less height.
                subTextView.setVisibility(item.subtext.isNullOrEmpty().not())
                contentTitleTextView.setVisibility(item.getCTitle().length > 0)
                contentTextView.setVisibility(item.contentText.isNullOrEmpty().not())

                subTextView.text = item.subtext
                contentTitleTextView.text = item.getCTitle()
                contentTextView.text = item.contentText

                // Overflow menu with two choices: the first shows item.summaryData() in a dialog,
                // the second deletes the notification by its id.
                moreImageView.setOnClickListener {
                    MaterialDialog(it.context).show {
                        listItemsSingleChoice(
                            items = arrayListOf("자세히", "삭제하기")
                        ) { dialog, index, text ->
                            if (text == "자세히") {
                                MaterialDialog(it.context).show {
                                    title(text = "자세히")
                                    message(text = item.summaryData())
                                    positiveButton(text = "확인") { dialog ->
                                        dialog.dismiss()
                                    }
                                }
                            } else if (text == "삭제하기") {
                                // A null id returns from the choice callback, so nothing is
                                // deleted and the menu stays open.
                                val id: Int = item.id ?: return@listItemsSingleChoice
                                notiListFragment.deleteNotiById(id)
                                dismiss()
                            }
                        }
                        positiveButton(R.string.ok) {
                            dismiss()
                        }
                    }
                }

                // Tapping anywhere on the row shows the same summary dialog as the menu's first
                // choice.
                itemView.setOnClickListener {
                    MaterialDialog(it.context).show {
                        title(text = "자세히")
                        message(text = item.summaryData())
                        positiveButton(text = "확인") { dialog ->
                            dialog.dismiss()
                        }
                    }
                }
            }
        }

        /**
         * Reads the icon through PackageManager; a NameNotFoundException is printed and swallowed,
         * so the result is null instead of an error.
         */
        fun getAppIconByPackageName(context: Context, packageName: String): Drawable? {
            var appIcon: Drawable? = null
            try {
                val packageManager: PackageManager = context.packageManager
                val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, 0)
                appIcon = packageManager.getApplicationIcon(applicationInfo)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return appIcon
        }
    }

    companion object {
        /**
         * Rows are the same entry when their ids match, and unchanged when the whole objects are
         * equal, which decides between a move and a rebind.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<NotificationInfoData>() {
            override fun areItemsTheSame(oldItem: NotificationInfoData, newItem: NotificationInfoData): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: NotificationInfoData, newItem: NotificationInfoData): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; passing parent still
     * applies its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_notifications, parent, false)
        return MyViewHolder(view, notiListFragment)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The adapter position is passed along because bind uses it for the premium cutoff.
        holder.bind(position, getItem(position))
    }
}
