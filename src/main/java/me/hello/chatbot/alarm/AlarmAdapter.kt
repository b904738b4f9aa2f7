/*
 * Binds a list of AlarmData to rows that show the time, the repeat days or next date, an on/off
 * switch and a delete icon. User actions are not applied here. Each click passes the row's current
 * position and the alarm's hour and minute to AdapterInterface, and the host changes the data. The
 * host swaps the data with setAlarmDataArrayList and must then notify the adapter itself.
 */
package me.hello.chatbot.alarm

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import me.hello.chatbot.R
import me.hello.chatbot.alarm.db.AlarmData
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.format.TextStyle

/** Rows of the alarm list: time, repeat days or date, an on/off switch and a delete button. */
class AlarmAdapter(
    private var alarmDataArrayList: ArrayList<AlarmData>,
    private val adapterInterface: AdapterInterface,
    private val context: Context
) : RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder>() {

    /**
     * Every callback names the alarm by hour and minute, the same key that AlarmDAO's toggle and
     * delete queries use. The row number identifies the list row.
     */
    interface AdapterInterface {
        /**
         * newState is 1 when the switch is now on and 0 when it is now off.
         */
        fun onOnOffButtonClick(rowNumber: Int, hour: Int, mins: Int, newState: Int)
        fun onDeleteButtonClicked(rowNumber: Int, hour: Int, mins: Int)
        fun onItemClicked(rowNumber: Int, alarmHour: Int, alarmMins: Int)
    }

    class AlarmViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val alarmTimeTextView: TextView = view.findViewById(R.id.alarmTimeTextView)
        val alarmDaysTextView: TextView = view.findViewById(R.id.alarmDaysTextView)
        val onOffSwitch: SwitchCompat = view.findViewById(R.id.onOffSwitch)
        val deleteImageView: ImageView = view.findViewById(R.id.deleteImageView)
    }

    /**
     * Only replaces the reference. Rows are not redrawn until the caller invokes one of the
     * adapter's notify methods.
     */
    fun setAlarmDataArrayList(alarmDataArrayList: ArrayList<AlarmData>) {
        this.alarmDataArrayList = alarmDataArrayList
    }

    override fun getItemCount(): Int = alarmDataArrayList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmViewHolder =
        AlarmViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_alarm, parent, false))

    /**
     * Listeners are set again on every bind, so a recycled holder never keeps the callbacks of the
     * alarm it showed before.
     */
    override fun onBindViewHolder(holder: AlarmViewHolder, position: Int) {
        val alarm = alarmDataArrayList[position]
        val hour = alarm.alarmTime.hour
        val minute = alarm.alarmTime.minute
        // Follows the device's 12/24-hour setting. For 7:05 PM this gives "19:05" or "07:05 PM".
        val timePattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"
        holder.alarmTimeTextView.text = alarm.alarmTime.format(DateTimeFormatter.ofPattern(timePattern))
        // A repeating alarm with at least one day lists short localized day names. For example,
        // repeatDays [1, 5] shows "Mon Fri" in English. Any other alarm shows the date of its next
        // ring, or nothing when that date is null.
        holder.alarmDaysTextView.text = if (alarm.isRepeatOn && !alarm.repeatDays.isNullOrEmpty()) {
            alarm.repeatDays.joinToString(" ") { DayOfWeek.of(it).getDisplayName(TextStyle.SHORT, Locale.getDefault()) }
        } else {
            alarm.alarmDateTime?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) ?: ""
        }
        holder.onOffSwitch.isChecked = alarm.isSwitchedOn
        // The click listener runs after the switch has toggled, so isChecked is already the new
        // state.
        holder.onOffSwitch.setOnClickListener {
            // adapterPosition is read when the click happens rather than captured at bind, so rows
            // that moved since binding report their current place. The hour and minute were
            // captured at bind.
            adapterInterface.onOnOffButtonClick(holder.adapterPosition, hour, minute, if (holder.onOffSwitch.isChecked) 1 else 0)
        }
        holder.deleteImageView.setOnClickListener {
            adapterInterface.onDeleteButtonClicked(holder.adapterPosition, hour, minute)
        }
        holder.itemView.setOnClickListener {
            adapterInterface.onItemClicked(holder.adapterPosition, hour, minute)
        }
    }
}
