/*
 * Keeps the app's settings and counters in one private SharedPreferences file that is reached
 * through static companion methods. init must receive a Context before the first getPrefs call,
 * because the file is opened lazily from that context on first use and the same instance is reused
 * after that. Most setters write one key through an editor and apply it, and most getters return a
 * fixed default when the key is absent. A few methods combine reads and writes: saveTarot keeps a
 * JSON list keyed by date, canShowAd cycles a counter, and is_premium checks the stored gift code
 * against the current month.
 */
package me.hello.chatbot.alarm.util

import android.app.AlarmManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import me.hello.chatbot.alarm.data.TarotSave
import org.threeten.bp.LocalTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SharedPref {
    companion object {
        private const val CLICK_DATE = "click_date"
        private const val GIFT_CODE_KEY = "gift_code_key"
        private const val USER_ID_KEY = "user_id_key"
        private const val IS_CLICK_REVIEW = "is_click_review"
        private const val ALARM_ID_KEY = "alarm_id_key"
        private const val PUSH_TOKEN_KEY = "push_token_key"
        private const val OPEN_COUNT = "open_count"
        private const val TAROT_OPEN_COUNT = "tarot_open_count"
        private const val VOICE_FUNCTION_KEY = "voice_function_enable"
        private const val IS_FIRST_LAUNCH = "is_first_launch"
        private const val MSG_NOTI_ENABLED = "msg_noti_enabled"
        private const val NOTI_COUNT = "noti_count"
        private const val AD_COUNT_KEY = "adcount"
        private const val PATTER_KEY = "pattern_key"
        private const val IS_SLEEP_RECOMMEND_CLOSE = "is_sleep_recommend_close"
        private const val IS_FIRST_ADS = "is_first_ads"

        private const val TAROT_SAVE = "tarot_save"

        private const val USER_BANNER_AD_TIME_KEY = "user_banner_ad_time_key"
        private const val USER_DETAIL_BANNER_AD_TIME_KEY = "user_detail_banner_ad_time_key"

        /**
         * Read only by the lazy preferences initializer, so setting it after the file was first
         * opened does not change what getPrefs returns.
         */
        var context: Context? = null

        /**
         * Must run before any member touches the preferences, or the first getPrefs call throws
         * IllegalStateException.
         */
        fun init(context: Context) {
            this.context = context
        }


        /**
         * Only ever stores true, and nothing in this object sets it back, so once closed the flag
         * stays set.
         */
        fun set_is_sleep_recommend_closed() {
            val editor = getPrefs().edit()
            editor.putBoolean(IS_SLEEP_RECOMMEND_CLOSE, true)
            editor.apply()
        }

        fun is_sleep_recommend_closed(): Boolean {
            return getPrefs().getBoolean(IS_SLEEP_RECOMMEND_CLOSE, false)
        }
        fun getCurrentTheme(): String{
            // The elvis fallback only satisfies Kotlin's nullable String type, because the
            // getString default already covers a missing key.
            return getPrefs().getString("current_theme","original") ?: "original"
        }

        fun savePattern(patternToString: String) {
            val editor = getPrefs().edit()
            editor.putString(PATTER_KEY, patternToString)
            editor.apply()
        }
        /**
         * This is an exact string comparison with the saved pattern; when no pattern is saved the
         * stored value is the empty string, so only an empty input matches.
         */
        fun isValidPattern(patternToString: String): Boolean {
            return patternToString == getPrefs().getString(PATTER_KEY, "")
        }
        /**
         * An empty string, not an absent key, means no lock, which is why removePatterLock writes
         * "" instead of removing the key.
         */
        fun hasPatternLock(): Boolean {
            return "" != getPrefs().getString(PATTER_KEY, "")
        }

        fun removePatterLock(){
            val editor = getPrefs().edit()
            editor.putString(PATTER_KEY, "")
            editor.apply()
        }

        fun setTheme(themeName: String){
            getPrefs().edit().putString("current_theme", themeName).apply()
        }

        fun isBiometricsEnabled(): Boolean {
            return getPrefs().getBoolean("fingerprint_lock",false)
        }

        fun shouldLockApp(): Boolean {
            //현재 시간과의 차이를 구해서 5분이 지났으면 true 리턴
            val pauseTime = getPrefs().getLong("last_destroy_time", -1L)
            val now = Date(System.currentTimeMillis()).time
            // With no saved pause time, the default of -1 makes the difference exceed 300000 ms,
            // so the app locks; for example, a pause at 1,000,000 and now at 1,300,001 gives
            // 300,001 and locks, while exactly 300,000 does not.
            return (now - pauseTime > 300000L)
        }
        /**
         * shouldLockApp measures elapsed time from the last epoch-millisecond value written here.
         */
        fun setOnPauseTime(){
            getPrefs().edit().putLong("last_destroy_time", Date(System.currentTimeMillis()).time).apply()
        }

        /**
         * Maps the stored string to a java.util.Calendar day constant: "1" gives SUNDAY and "0"
         * gives SATURDAY, while anything else, including the default "monday", gives MONDAY.
         */
        fun getFirstDayOfWeek(): Int {
            val firstDay = getPrefs().getString("first_day_of_week", "monday")
            return when (firstDay) {
                "1" -> java.util.Calendar.SUNDAY
                "0" -> java.util.Calendar.SATURDAY
                else -> java.util.Calendar.MONDAY
            }
        }

        /**
         * Adds at most one entry per date: if the list already holds that date, nothing is written
         * and the old title stays. Only a new date bumps the tarot open count, so that count
         * follows the distinct dates added here. Each call reads the whole list, extends it and
         * writes it back as JSON.
         */
        fun saveTarot(date: String, title: String){
            val gson = Gson()
            val saveTarot = getTarots().toMutableList()
            val find = saveTarot.find { it.date == date }
            if (find == null) {
                addTarotOpenCount()
                saveTarot.add(TarotSave(date, title))
                val editor = getPrefs().edit()
                editor.putString(TAROT_SAVE, gson.toJson(saveTarot))
                editor.apply()
            }
        }

        /**
         * Returns an empty list when nothing was saved; otherwise Gson rebuilds the list, with the
         * TypeToken supplying the element type that erasure would drop from a plain List class.
         */
        fun getTarots(): List<TarotSave> {
            val gson = Gson()
            val data = getPrefs().getString(TAROT_SAVE, null)
            data ?: return emptyList()
            return gson.fromJson<List<TarotSave>>(data, object : TypeToken<List<TarotSave>>() {}.type)
        }

        fun shouldShowQuote(): Boolean {
            return getPrefs().getBoolean("show_quote", true)
        }

        fun getLocale(): String {
            var asString = getPrefs().getString("app_language", "no_language_selected") ?: "no_language_selected"
            // The sentinel default means no language was chosen, so the device locale's BCP 47
            // tag, such as "ko-KR", is returned instead.
            if (asString == "no_language_selected")
                asString = getDeviceLanguage()

            return asString
        }

        fun hasEnabledNotifications(): Boolean {
            //해당 값이 true면 꺼서는 안됨
            return getPrefs().getBoolean("notif_parent", true)
        }

        /**
         * Parses an ISO local time such as "20:00"; a stored string in any other format makes
         * LocalTime.parse throw.
         */
        fun getNotificationTime(): LocalTime {
            return LocalTime.parse(getPrefs().getString("pref_time", "20:00"))
        }

        fun setNotificationTime(time: String) {
            val editor = getPrefs().edit()
            editor.putString("pref_time",time)
            editor.apply()
        }

        /**
         * Before Android 12 the && short-circuits to false, which also keeps
         * canScheduleExactAlarms, an API 31 method, from being called on older systems.
         */
        fun hasUserDisabledAlarmReminders(context: Context): Boolean {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            //canScheduleExactAlarms - 만약 정확한 알람 부여가 불가능하다면 false를 반환
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()
        }

        fun getLinesPerEntryInTimeline(): Int {
            return getPrefs().getInt("lines_per_entry_in_timeline", 10)
        }

        fun shouldShowDayOfWeekInTimeline(): Boolean {
            return getPrefs().getBoolean("day_of_week",false)
        }

        fun markDropboxAuthInitiated() {
            getPrefs().edit().putString("access-token", "attempted").apply()
        }

        /**
         * Only the exact marker "attempted" written by markDropboxAuthInitiated yields true; a
         * missing key or any other stored value yields false.
         */
        fun wasDropboxAuthInitiated(): Boolean {
            //액세스 토큰 저장키를 조회해서 not null == 권한이 부여된 것
            //null 이라면 어차피 시도 자체를 안한 것
            val value = getPrefs().getString("access-token", null)
            value ?: return false
            return value == "attempted"
        }

        /**
         * Removes the token and turns the dropbox_pref flag off in two separate edits, each
         * applied on its own.
         */
        fun clearAccessToken() {
            getPrefs().edit().remove("access-token").apply()
            getPrefs().edit().putBoolean("dropbox_pref", false).apply()
        }

        fun isOptedIntoAnalytics(): Boolean {
            return getPrefs().getBoolean("analytics_opt_out", true)
        }

        private fun getDeviceLanguage(): String {
            return Locale.getDefault().toLanguageTag()
        }

        /**
         * Zero means that no banner time was ever saved.
         */
        fun getBannerAdTime() : Long {
            return getPrefs().getLong(USER_BANNER_AD_TIME_KEY, 0L)
        }

        fun saveBannerTime(time: Long) {
            val editor = getPrefs().edit()
            editor.putLong(USER_BANNER_AD_TIME_KEY, time)
            editor.apply()
        }

        /**
         * Zero means that no detail banner time was ever saved.
         */
        fun getDetailBannerAdTime() : Long {
            return getPrefs().getLong(USER_DETAIL_BANNER_AD_TIME_KEY, 0L)
        }

        fun saveDetailBannerTime(time: Long) {
            val editor = getPrefs().edit()
            editor.putLong(USER_DETAIL_BANNER_AD_TIME_KEY, time)
            editor.apply()
        }

        /**
         * Get the preferences
         */
        fun getPrefs(): SharedPreferences {
            // The first call opens the file, and every later call returns that same instance.
            return prefsLazy.value
        }

        fun setVoiceEnabled(isEnable : Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(VOICE_FUNCTION_KEY, isEnable)
            editor.apply()
        }

        fun getVoiceEnabled() : Boolean {
            return getPrefs().getBoolean(VOICE_FUNCTION_KEY, false)
        }

        fun saveUser(userId: Long) {
            val editor = getPrefs().edit()
            editor.putLong(USER_ID_KEY, userId)
            editor.apply()
        }

        fun getTodayTarot() {

        }

        fun isClickReview(): Boolean {
            return getPrefs().getBoolean(IS_CLICK_REVIEW, false)
        }

        fun setClickReview() {
            val editor = getPrefs().edit()
            editor.putBoolean(IS_CLICK_REVIEW, true)
            editor.apply()
        }

        /**
         * Read, increment, write: apply updates the in-memory values at once, so a following
         * getOpenCount sees the new count before the disk write finishes.
         */
        fun addOpenCount() {
            val count = getOpenCount()
            val editor = getPrefs().edit()
            editor.putInt(OPEN_COUNT, count + 1)
            editor.apply()
        }

        /**
         * saveTarot calls this only for a date that is not yet in the saved list.
         */
        fun addTarotOpenCount() {
            val count = getTarotOpenCount()
            val editor = getPrefs().edit()
            editor.putInt(TAROT_OPEN_COUNT, count + 1)
            editor.apply()
        }

        fun getTarotOpenCount(): Int {
            return getPrefs().getInt(TAROT_OPEN_COUNT, 0)
        }

        fun getOpenCount(): Int {
            return getPrefs().getInt(OPEN_COUNT, 0)
        }

        /**
         * Defaults to true, so a fresh install reports a first launch until setIsNotFirstLaunch
         * runs.
         */
        fun isFirstLaunch(): Boolean {
            return getPrefs().getBoolean(IS_FIRST_LAUNCH, true)
        }

        fun setIsNotFirstLaunch() {
            val editor = getPrefs().edit()
            editor.putBoolean(IS_FIRST_LAUNCH, false)
            editor.apply()
        }

        /**
         * Returns 0 when no user id has been saved.
         */
        fun getUserId(): Long {
            return getPrefs().getLong(USER_ID_KEY, 0L)
        }

        fun savePushToken(pushToken: String) {
            val editor = getPrefs().edit()
            editor.putString(PUSH_TOKEN_KEY, pushToken)
            editor.apply()
        }

        fun is_premium() : Boolean {
            val giftCode = getGiftCode()
            // A null stored code becomes the empty string before validation.
            return isValid(giftCode ?: "")
        }

        /**
         * Passes only when the decrypted text, with every occurrence of the two literal markers
         * removed, equals the current month as two digits. Example: in March, text that reduces to
         * "03" passes, while "3" or "04" fails, so the same code stops passing when the month
         * changes.
         */
        fun isValid(tt:String): Boolean {
            val quotes = "sleound_/"
            val left = "!"
            // A code that does not decrypt (such as the empty one of a fresh install) is no code.
            val dec2 = runCatching { CipherUtils.decrypt(tt) }.getOrDefault("")
            val instance = Calendar.getInstance()
            // The "MM" pattern zero-pads the month, so January formats as "01".
            val day1w = SimpleDateFormat("MM", Locale.getDefault()).format(instance.time)
            val dec1 = dec2.replace(quotes,"").replace(left, "")

            return dec1 == day1w
        }

        fun getGiftCode(): String? {
            // Returns "" when no code was saved.
            return getPrefs().getString(GIFT_CODE_KEY,"")
        }

        fun saveGiftCode(giftCode: String) {
            val editor = getPrefs().edit()
            editor.putString(GIFT_CODE_KEY, giftCode)
            editor.apply()
        }

        fun saveTodayTarot() {
            SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        }

        fun getPushToken(): String? {
            return getPrefs().getString(PUSH_TOKEN_KEY, "")
        }

        /**
         * Stores under whatever key the caller passes.
         */
        fun setLocationNotificationEnabled(key: String, isChecked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(key, isChecked)
            editor.apply()
        }

        /**
         * A key that was never stored reads as enabled because the default is true.
         */
        fun getLocationNotificationEnabled(key: String): Boolean {
            return getPrefs().getBoolean(key, true)
        }

        fun setTotalNotificationEnabled(isChecked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(MSG_NOTI_ENABLED, isChecked)
            editor.apply()
        }

        /**
         * Reads as enabled until a value is stored.
         */
        fun getTotalNotificationEnabled(): Boolean {
            return getPrefs().getBoolean(MSG_NOTI_ENABLED, true)
        }

        fun setNotificationCount(count: Int) {
            val editor = getPrefs().edit()
            editor.putInt(NOTI_COUNT, count + 1)
            editor.apply()
        }

        /**
         * Reads 0 before anything is stored and after clearNotificationCount removes the key.
         */
        fun getNotificationCount(): Int {
            return getPrefs().getInt(NOTI_COUNT, 0)
        }

        fun clearNotificationCount() {
            val editor = getPrefs().edit()
            editor.remove(NOTI_COUNT)
            editor.apply()
        }

        fun setRedDotClickDate(date: String) {
            val editor = getPrefs().edit()
            editor.putString(CLICK_DATE, date)
            editor.apply()
        }

        fun getRedDotClickDate(): String? {
            // Returns "" when no date was stored.
            return getPrefs().getString(CLICK_DATE, "")
        }

        /**
         * Stays true until setIsNotFirstAds runs.
         */
        fun isFirstAds(): Boolean {
            return getPrefs().getBoolean(IS_FIRST_ADS, true)
        }

        fun setIsNotFirstAds() {
            val editor = getPrefs().edit()
            editor.putBoolean(IS_FIRST_ADS, false)
            editor.apply()
        }

        /**
         * Each call either increments the stored counter and returns false, or, once the counter
         * exceeds showCount, resets it to 0 and returns true. Example with showCount 2: calls see
         * 0, 1 and 2 and return false, and the fourth call sees 3, returns true and resets, so
         * true comes every showCount + 2 calls.
         */
        fun canShowAd(showCount: Int) : Boolean {
            val count = getPrefs().getInt(AD_COUNT_KEY,0)
            if (count > showCount) {
                val editor = getPrefs().edit()
                editor.putInt(AD_COUNT_KEY, 0)
                editor.apply()
                return true
            } else {
                val editor = getPrefs().edit()
                editor.putInt(AD_COUNT_KEY,count + 1)
                editor.apply()
                return false
            }
        }

        /**
         * Opens the private file on first access only, and Kotlin's default lazy is synchronized,
         * so concurrent first calls open it once. The file name is the companion's simple class
         * name, "Companion", so renaming the companion points to a different file.
         */
        private val prefsLazy: Lazy<SharedPreferences> =
            lazy {
                // This check turns a missing init into a clear IllegalStateException instead of a
                // NullPointerException from the !! below.
                if(context == null) {
                    throw IllegalStateException("Context was not initialized. Call Preferences.init(context) before using it")
                }
                context!!.getSharedPreferences(
                    Companion::class.java.simpleName,
                    Context.MODE_PRIVATE
                )
            }

    }


}
