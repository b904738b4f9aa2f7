package me.hello.chatbot.alarm.viewmodel

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import me.hello.chatbot.alarm.ConstantsAndStatics
import me.hello.chatbot.alarm.db.AlarmData
import me.hello.chatbot.alarm.db.AlarmDatabase
import me.hello.chatbot.alarm.db.AlarmEntity
import me.hello.chatbot.alarm.db.RepeatEntity
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * The alarm list of AlarmFragment, in the order of the database (hour, then minute). Each change
 * is written to the database and published through alarmDataLiveData and liveAlarmsCount.
 */
class AlarmsListViewModel(application: Application) : AndroidViewModel(application), DefaultLifecycleObserver {
    private lateinit var alarmDatabase: AlarmDatabase
    var alarmDataArrayList: ArrayList<AlarmData>? = null
    val alarmDataLiveData = MutableLiveData<ArrayList<AlarmData>>()
    val liveAlarmsCount = MutableLiveData<Int>()

    /** True while an alarm waits for the exact-alarm permission. */
    var pendingStatus = false
    private var pendingAlarm: Bundle? = null

    fun init(alarmDatabase: AlarmDatabase) {
        this.alarmDatabase = alarmDatabase
        if (alarmDataArrayList == null) {
            alarmDataArrayList = ArrayList()
            reload()
        }
    }

    /** The ring service may have changed alarms while the list was away. */
    override fun onResume(owner: LifecycleOwner) {
        reload()
    }

    private fun reload() {
        val list = alarmDataArrayList ?: return
        list.clear()
        alarmDatabase.alarmDAO().getAlarms().forEach { list.add(toAlarmData(it)) }
        publish()
    }

    private fun publish() {
        alarmDataLiveData.value = alarmDataArrayList
        liveAlarmsCount.value = alarmDataArrayList?.size
    }

    private fun toAlarmData(alarm: AlarmEntity): AlarmData {
        val repeatDays = ArrayList(alarmDatabase.alarmDAO().getAlarmRepeatDays(alarm.alarmID) ?: listOf())
        val alarmTime = LocalTime.of(alarm.alarmHour, alarm.alarmMinutes)
        val alarmDateTime = ConstantsAndStatics.getAlarmDateTime(
            LocalDate.of(alarm.alarmYear, alarm.alarmMonth, alarm.alarmDay), alarmTime, alarm.isRepeatOn, repeatDays
        )
        return AlarmData(alarm.isAlarmOn, alarmTime, alarmDateTime, alarm.isRepeatOn, repeatDays)
    }

    private fun positionOf(hour: Int, minute: Int): Int =
        alarmDataArrayList?.indexOfFirst { it.alarmTime.hour == hour && it.alarmTime.minute == minute } ?: -1

    fun getAlarmsCount(alarmDatabase: AlarmDatabase): Int = alarmDatabase.alarmDAO().getNumberOfAlarms()

    fun getAlarmId(alarmDatabase: AlarmDatabase, hour: Int, minute: Int): Int =
        alarmDatabase.alarmDAO().getAlarmId(hour, minute) ?: 0

    fun getAlarmEntity(alarmDatabase: AlarmDatabase, hour: Int, minute: Int): AlarmEntity =
        alarmDatabase.alarmDAO().getAlarmDetails(hour, minute)!!.first()

    fun getRepeatDays(alarmDatabase: AlarmDatabase, hour: Int, minute: Int): ArrayList<Int>? =
        alarmDatabase.alarmDAO().getAlarmRepeatDays(getAlarmId(alarmDatabase, hour, minute))?.let { ArrayList(it) }

    /** Returns the new alarm's id and its position in the list. */
    fun addAlarm(alarmDatabase: AlarmDatabase, alarmEntity: AlarmEntity, repeatDays: ArrayList<Int>?): IntArray {
        val alarmId = alarmDatabase.alarmDAO().addAlarm(alarmEntity).toInt()
        alarmEntity.alarmID = alarmId
        alarmDatabase.alarmDAO().insertRepeatDays(repeatDays.orEmpty().distinct().map { RepeatEntity(alarmId, it) })
        val list = alarmDataArrayList ?: ArrayList<AlarmData>().also { alarmDataArrayList = it }
        val time = LocalTime.of(alarmEntity.alarmHour, alarmEntity.alarmMinutes)
        val position = list.indexOfFirst { it.alarmTime.isAfter(time) }.let { if (it == -1) list.size else it }
        list.add(position, toAlarmData(alarmEntity))
        publish()
        return intArrayOf(alarmId, position)
    }

    /** Returns the position the alarm had, or -1 if none was listed. */
    fun removeAlarm(alarmDatabase: AlarmDatabase, hour: Int, minute: Int): Int {
        alarmDatabase.alarmDAO().deleteRepeatDays(hour, minute)
        alarmDatabase.alarmDAO().deleteAlarm(hour, minute)
        val position = positionOf(hour, minute)
        if (position != -1) alarmDataArrayList?.removeAt(position)
        publish()
        return position
    }

    /** newState 1 switches the alarm on, 0 off; returns its position. */
    fun toggleAlarmState(alarmDatabase: AlarmDatabase, hour: Int, minute: Int, newState: Int): Int {
        alarmDatabase.alarmDAO().toggleAlarm(hour, minute, newState)
        val position = positionOf(hour, minute)
        if (position != -1) alarmDataArrayList!![position] = toAlarmData(getAlarmEntity(alarmDatabase, hour, minute))
        publish()
        return position
    }

    fun savePendingAlarm(alarmDetails: Bundle) {
        pendingAlarm = alarmDetails
    }

    /**
     * Called when the exact-alarm settings screen returns: if the permission was granted there,
     * the pending alarm is switched on and set.
     */
    fun setIsSettingsActOver(isSettingsActOver: Boolean) {
        val context = getApplication<Application>()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (!isSettingsActOver || !pendingStatus) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) return
        val alarmDetails = pendingAlarm ?: return
        pendingStatus = false
        pendingAlarm = null
        val dateTime = alarmDetails.getSerializable("me.hello.chatbot.alarm_DATE_TIME") as LocalDateTime
        alarmDetails.remove("me.hello.chatbot.alarm_DATE_TIME")
        toggleAlarmState(alarmDatabase, dateTime.hour, dateTime.minute, 1)
        ConstantsAndStatics.setExactAlarm(context, alarmDetails, dateTime)
        ConstantsAndStatics.schedulePeriodicWork(context)
    }
}
