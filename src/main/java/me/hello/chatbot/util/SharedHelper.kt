/*
 * Keeps the app's settings, counters and cached lists in a single private SharedPreferences file,
 * reached through static calls on the companion object. init must receive the Application before
 * the first read or write, because the preferences are opened lazily from that context on first
 * use. Most methods are one-key getters or setters; the counters read, change and write back a
 * value; commands and quizzes are stored as whole JSON maps and rewritten on every change. The
 * remaining-replies count is also pushed to canReplyCountLiveData, so observers follow changes to
 * the stored reply count.
 */
package me.hello.chatbot.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import me.hello.chatbot.persistence.Command
import me.hello.chatbot.persistence.Quiz

class SharedHelper {
    companion object {

        /**
         * lateinit with no initializer, so reading it before something assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var directoryName: String
        /**
         * Set only by init; prefsDelegate reads it once, on the first preference access.
         */
        private var context: Context? = null

        private const val REPLY_COUNT_KEY = "reply_count"
        private const val PATTER_KEY = "pattern_key"
        private const val DEFAULT_COMMAND_ON_OFF_KEY = "default_onoff_key"
        private const val WEATHER_ON_OFF_KEY = "weather_onoff_key"
        private const val REALESATE_ON_OFF_KEY = "realestate_onoff_key"
        private const val FOOD_ON_OFF_KEY = "food_onoff_key"
        private const val CRYPTO_ON_OFF_KEY = "crypto_onoff_key"
        private const val ROCKPAPERSCISSOR_ON_OFF_KEY = "rockpaperscissor_onoff_key"
        private const val HANGUL_GUNGHAB_ON_OFF_KEY = "hangulgunghab_onoff_key"
        private const val PHONE_GUNGHAB_ON_OFF_KEY = "phone_gunghab_onoff_key"
        private const val CHATGPT_ON_OFF_KEY = "chatgpt_onoff_key"
        private const val CHATGPT_Target_KEY = "chatgpt_target_key"
        private const val CAN_REPLY_COUNT_KEY = "can_reply_count"
        private const val AD_COUNT_KEY = "adcount"

        private const val REPORT_BOARD_KEY = "reportboard"
        private const val HEART_BOARD_KEY = "heartboard"
        private const val CAN_PLAY_COUNT_KEY = "can_play_count"
        private const val FIRST_SCREE_KEY = "first_scree"
        private const val SIMPLE_COMMAND_KEY = "simple_command_key"

        private const val IS_FIRST_LAUNCH = "is_first_launch"
        private const val IS_SLEEP_RECOMMEND_CLOSE = "is_sleep_recommend_close"
        private const val FREE_KEY = "is_free"
        private const val NOTI_COUNT = "noti_count"
        private const val VOTE_HISTORY = "vote_history"
        private const val BONUS_HISTORY = "bonus_history"
        private const val BOOKMARK_KEY = "board_bookmark"
        private const val LIKE_KEY = "board_like"
        private const val BOARDLIST_KEY = "board_list"
        private const val COMMAND_LIST_KEY = "command_list"
        private const val TODAY_STAMP_CHECK_LIST_KEY = "today_stamp_check_list_key"
        private const val QUIZ_LIST_KEY = "quiz_list"
        private const val PURCHASE_TOKEN_KEY = "purchase_token"
        private const val dirName = "nightletter"
        private const val CALL_COUNT_KEY = "call_count_list"


        /**
         * Lazy, so the file is opened on the first getPrefs call and then cached; a later init
         * with another context does not change the instance. If init has not run by then,
         * checkNotNull throws IllegalStateException, and the lazy retries on the next access. The
         * file name is the simple name of the companion class, which is "Companion".
         */
        private val prefsDelegate: Lazy<SharedPreferences> = lazy {
            val ctx = SharedHelper.context

            checkNotNull(ctx) { "Context was not initialized. Call Preferences.init(context) before using it" }

            ctx.getSharedPreferences(Companion::class.java.simpleName, Context.MODE_PRIVATE)
        }
        /**
         * One shared instance. It makes the per-day keys used by IsKatalkLinkSendedToday, so
         * changing its pattern through getSimpleDateFormat changes which key each day maps to.
         */
        private val simpleDateFormat = SimpleDateFormat("yyyyMMdd")

        private const val IS_FIRST_ADS = "is_first_ads"
        private const val AD_COUNT_PHOTO_KEY = "AD_PHOTO_KEY"


        private const val NOTI_ENABLED = "noti_enabled"

        private const val MSG_NOTI_ENABLED = "msg_noti_enabled"

        private const val FB_TOKEN = "fb_token"

        private const val NOTI_REPLY_ENABLED = "noti_reply_enabled"

        private const val NOTI_LIKE_ENABLED = "noti_like_enabled"

        /**
         * Holds the replies left, MAX_FREE_CAN_REPLY_COUNT minus the stored reply count. It stays
         * empty until initReplyLiveData, plusReplyCount or minusReplyCount sets it.
         */
        var canReplyCountLiveData: MutableLiveData<Int> = MutableLiveData()

        private const val LOCK_ENABLED = "lockEnabled"


        /**
         * Reads the LOCK_ENABLED flag, false until setFirstScreeEnabled stores a value.
         */
        @JvmStatic
        fun getFirstScreeEnabled(): Boolean {
            return getPrefs().getBoolean(LOCK_ENABLED, false)
        }
        @JvmStatic
        fun setFirstScreeEnabled(isChecked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(LOCK_ENABLED, isChecked)
            editor.apply()
        }

        private fun getPrefs(): SharedPreferences {
            return prefsDelegate.value
        }

        fun init(context: Application) {
            SharedHelper.context = context
        }

    /**
     * Reads CALL_COUNT_KEY, 0 if absent. No method here writes that key.
     */
    fun getPlusCallCount(): Int {
        return getPrefs().getInt(CALL_COUNT_KEY, 0);
    }
    /**
     * Counts calls per day under a key made from today's date, which shares the file with every
     * other key. While fewer than 15 calls are recorded it adds one and returns false; the call
     * that finds 15 returns true and writes nothing. Example: stored 14 → writes 15, returns
     * false; the next call that day returns true and every later one does too. A new date starts
     * again at 0.
     */
    fun IsKatalkLinkSendedToday(): Boolean {
        val formatted: String = getSimpleDateFormat().format(Calendar.getInstance().time)

        val plussCount = getPrefs().getInt(formatted, 0)

        if (15 == plussCount) {
            return true
        }

        val editor = getPrefs().edit()
        editor.putInt(formatted, plussCount + 1)
        editor.apply()

        return false
    }




    /**
     * Must use the same literal key as saveAuthorization and getAuthorization. After removal the
     * getter returns its "" default.
     */
    fun clearAuthorization(){
        val editor = getPrefs().edit()
        val KEY_AUTHORIZATION = "key_authorization"
        editor.remove(KEY_AUTHORIZATION)
        editor.apply()

    }
    /**
     * Same key literal as saveCookie and getCookie; removing it makes getCookie return "" again.
     */
    fun clearCookie(){
        val editor = getPrefs().edit()
        val KEY_COOKIE = "key_cookie"
        editor.remove(KEY_COOKIE)
        editor.apply()
    }
    /**
     * Same key literal as saveUserAgent and getUserAgent.
     */
    fun clearUserAgent(){
        val editor = getPrefs().edit()
        val KEY_USER_AGENT = "key_user_agent"
        editor.remove(KEY_USER_AGENT)
        editor.apply()
    }


        fun saveAuthorization(value: String) {
            val editor = getPrefs().edit()
            val KEY_AUTHORIZATION = "key_authorization"
            editor.putString(KEY_AUTHORIZATION, value)
            editor.apply()

        }

        fun saveCookie(value: String) {
            val editor = getPrefs().edit()
            val KEY_COOKIE = "key_cookie"
            editor.putString(KEY_COOKIE, value)
            editor.apply()
        }

        fun saveUserAgent(value: String) {
            val editor = getPrefs().edit()
            val KEY_USER_AGENT = "key_user_agent"
            editor.putString(KEY_USER_AGENT, value)
            editor.apply()
        }

        /**
         * Returns "" when nothing has been saved or after clearAuthorization.
         */
        fun getAuthorization(): String ?{
            val KEY_AUTHORIZATION = "key_authorization"
            return getPrefs().getString(KEY_AUTHORIZATION, "")
        }

        fun getCookie(): String? {
            val KEY_COOKIE = "key_cookie"
            return getPrefs().getString(KEY_COOKIE, "")
        }

        fun getUserAgent(): String? {
            val KEY_USER_AGENT = "key_user_agent"
            return getPrefs().getString(KEY_USER_AGENT, "")
        }

        /**
         * Replaces the whole stored map with this one, so a caller that passes a partial map drops
         * the entries it left out.
         */
        fun saveCommands(commands: Map<String, Command>){
            val jsonString = JsonUtil.getToJson(commands)
            val editor = getPrefs().edit()
            editor.putString(COMMAND_LIST_KEY, jsonString)
            editor.apply()
        }

        /**
         * Read-modify-write of the full map. A missing id leaves the map unchanged, but it is
         * still saved again.
         */
        fun removeSavedCommand(commandId: String){
            val savedCommands = getSavedCommand()
            savedCommands.remove(commandId)
            saveCommands(savedCommands)
        }

        /**
         * With nothing stored, the "{}" default parses to an empty map. The TypeToken keeps the
         * generic key and value types for JsonUtil.
         */
        fun getSavedCommand(): MutableMap<String, Command> {
            val json = getPrefs().getString(COMMAND_LIST_KEY, "{}")
            val type = object : TypeToken<Map<String, Command>>() {}.type
            return JsonUtil.getFromJson(json, type)
        }

        /**
         * Per-key lists parsed from JSON; "{}" gives an empty map when nothing was saved.
         */
        fun getTodayStamp(): Map<String, List<String>> {
            val json = getPrefs().getString(TODAY_STAMP_CHECK_LIST_KEY, "{}")
            return JsonUtil.getFromJson(json, object : TypeToken<Map<String, List<String>>>() {}.type)

        }

        /**
         * Overwrites the whole stamp map, so callers pass the full map they read, with their
         * changes.
         */
        fun saveTodayStamp(stamps: Map<String, List<String>>) {
            val jsonString = JsonUtil.getToJson(stamps)
            val editor = getPrefs().edit()
            editor.putString(TODAY_STAMP_CHECK_LIST_KEY, jsonString)
            editor.apply()
        }

        fun savePurhcaseToken(purchaseToken: String) {
            val editor = getPrefs().edit()
            editor.putString(PURCHASE_TOKEN_KEY, purchaseToken)
            editor.apply()
        }

        fun getPurhcaseToken(): String? {
            return getPrefs().getString(PURCHASE_TOKEN_KEY, "")
        }

        /**
         * Inserts or replaces by command.id, so a duplicate id overwrites the earlier entry. Two
         * overlapping read-modify-write calls can lose one of the changes.
         */
        fun updateCommand(command: Command){
            val saved = getSavedCommand()
            saved[command.id] = command
            saveCommands(saved)
        }


        fun saveQuizs(quizs: Map<String, Quiz>){
            val jsonString = JsonUtil.getToJson(quizs)
            val editor = getPrefs().edit()
            editor.putString(QUIZ_LIST_KEY, jsonString)
            editor.apply()
        }

        /**
         * Behaves like updateQuiz: a quiz with an existing id replaces the stored one.
         */
        fun addQuiz(quiz: Quiz){
            val saved = getSavedQuiz()
            saved.put(quiz.id, quiz)
            saveQuizs(saved)
        }

        fun removeSavedQuiz(quizId: String){
            val savedQuizs = getSavedQuiz()
            savedQuizs.remove(quizId)
            saveQuizs(savedQuizs)
        }

        /**
         * Parses the whole quiz map each call; "{}" gives an empty map.
         */
        fun getSavedQuiz(): MutableMap<String, Quiz> {
            val json = getPrefs().getString(QUIZ_LIST_KEY, "{}")
            val type = object : TypeToken<Map<String, Quiz>>() {}.type
            return JsonUtil.getFromJson(json, type)
        }
        fun updateQuiz(quiz: Quiz){
            val saved = getSavedQuiz()
            saved[quiz.id] = quiz
            saveQuizs(saved)
        }

        fun getSimpleDateFormat(): SimpleDateFormat {
            return simpleDateFormat
        }



        /**
         * Returns the new total, not the amount added. Example: 5 stored, point 3 → stores and
         * returns 8. A negative point lowers the total.
         */
        fun addCanPlayCount(point: Int): Int {
            val editor = getPrefs().edit()

            val plussCount = getCanPlayCount() + point

            editor.putInt(CAN_PLAY_COUNT_KEY, plussCount)
            editor.apply()

            return plussCount;
        }
        /**
         * Nothing stops the result from going below zero: 2 stored with point 5 stores -3.
         */
        fun usePlayCount(point: Int) {
            val plussCount = getPrefs().getInt(CAN_PLAY_COUNT_KEY, 0)
            val editor = getPrefs().edit()
            editor.putInt(CAN_PLAY_COUNT_KEY, plussCount - point)
            editor.apply()
        }

        fun getCanPlayCount(): Int {
            return getPrefs().getInt(CAN_PLAY_COUNT_KEY, 0)
        }


        /**
         * True until setIsNotFirstLaunch writes false.
         */
        fun isFirstLaunch(): Boolean {
            return getPrefs().getBoolean(IS_FIRST_LAUNCH, true)
        }
        fun set_is_sleep_recommend_closed() {
            val editor = getPrefs().edit()
            editor.putBoolean(IS_SLEEP_RECOMMEND_CLOSE, true)
            editor.apply()
        }
        /**
         * False until set_is_sleep_recommend_closed runs; no method here sets it back.
         */
        fun is_sleep_recommend_closed(): Boolean {
            return getPrefs().getBoolean(IS_SLEEP_RECOMMEND_CLOSE, false)
        }
        fun setIsNotFirstLaunch() {
            val editor = getPrefs().edit()
            editor.putBoolean(IS_FIRST_LAUNCH, false)
            editor.apply()
        }

        fun getDefaultCommand(): String {
            // getString is typed nullable, so the elvis repeats the default to give a non-null
            // String.
            return getPrefs().getString(SIMPLE_COMMAND_KEY, "만능톡 심심해")?: "만능톡 심심해"
        }

        fun setDefaultCommand(command: String) {
            val editor = getPrefs().edit()
            editor.putString(SIMPLE_COMMAND_KEY, command)
            editor.apply()
        }


        fun isFirstAds(): Boolean {
            return getPrefs().getBoolean(IS_FIRST_ADS, true)
        }
        fun setIsNotFirstAds() {
            val editor = getPrefs().edit()
            editor.putBoolean(IS_FIRST_ADS, false)
            editor.apply()
        }

        /**
         * The very first call ever returns true and clears the first-ads flag. After that a
         * counter rises on each call: while it is at most showCount it is incremented and false is
         * returned; once it exceeds showCount it is reset and true is returned. Example with
         * showCount 2: counts 0, 1, 2 become 1, 2, 3 and return false, then 3 > 2 resets to 0 and
         * returns true, so one call in every four.
         */
        fun canShowAd(showCount: Int): Boolean {
            val isFirst = isFirstAds()
            if (isFirst){
                setIsNotFirstAds()
                return true
            }

            val countView = getPrefs().getInt(AD_COUNT_KEY, 0)

            // The counter was written with the previous value +1, so it reaches showCount + 1
            // before this branch is taken.
            if (countView > showCount) {
                val editor = getPrefs().edit()
                editor.putInt(AD_COUNT_KEY, 0)
                editor.apply()
            } else {
                val editor = getPrefs().edit()
                editor.putInt(AD_COUNT_KEY, countView + 1)
                editor.apply()
                return false
            }
            return true
        }
        /**
         * Fixed threshold of 3: stored values 0 to 3 are bumped and return false, and the fifth
         * call finds 4, resets to 0 and returns true.
         */
        fun canShowAdInPhoto(): Boolean {

            val viewCount = getPrefs().getInt(AD_COUNT_PHOTO_KEY, 0)

            if (viewCount > 3) {
                val editor = getPrefs().edit()
                editor.putInt(AD_COUNT_PHOTO_KEY, 0)
                editor.apply()

                return true
            } else {
                val editor = getPrefs().edit()
                editor.putInt(AD_COUNT_PHOTO_KEY, viewCount + 1)
                editor.apply()

                return false
            }

        }
        /**
         * Stores the argument plus one: passing 4 stores 5, which getNotificationCount then
         * returns.
         */
        fun setNotificationCount(count: Int) {
            val editor = getPrefs().edit()
            editor.putInt(NOTI_COUNT, count + 1)
            editor.apply()
        }

        fun getNotificationCount(): Int {
            return getPrefs().getInt(NOTI_COUNT, 0)
        }

        /**
         * Removing the key makes getNotificationCount return its 0 default.
         */
        fun clearNotificationCount() {
            val editor = getPrefs().edit()
            editor.remove(NOTI_COUNT)
            editor.apply()
        }

        fun setNotificationEnabled(isChecked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(NOTI_ENABLED, isChecked)
            editor.apply()
        }

        /**
         * The notification flags default to true until a setter stores false.
         */
        fun getNotificationEnabled(): Boolean {
            return getPrefs().getBoolean(NOTI_ENABLED, true)
        }

        fun setMessageNotificationEnabled(isChecked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(MSG_NOTI_ENABLED, isChecked)
            editor.apply()
        }

        fun getMessageNotificationEnabled(): Boolean {
            return getPrefs().getBoolean(MSG_NOTI_ENABLED, true)
        }

        /**
         * Resets only the canShowAd counter. The first-ads flag stays false, so the next cycle
         * does not start with an immediate true.
         */
        fun onDestroy() {
            val editor = getPrefs().edit()
            editor.putInt(AD_COUNT_KEY, 0)
            editor.apply()
        }

        /**
         * The key literals in the user setters here are written only; no getter in this object
         * reads them.
         */
        fun setUserId(uuid: String) {
            val editor = getPrefs().edit()
            editor.putString("setUserId", uuid)
            editor.apply()
        }

        fun setUsername(username: String?) {
            val editor = getPrefs().edit()
            editor.putString("username", username)
            editor.apply()
        }

        fun setUserImageUri(imageUri: String?) {
            val editor = getPrefs().edit()
            editor.putString("replyImageUri", imageUri)
            editor.apply()
        }

        fun setUserEmail(email: String?) {
            val editor = getPrefs().edit()
            editor.putString("email", email)
            editor.apply()
        }

        /**
         * Returns a new empty LinkedHashSet when nothing is stored.
         */
        fun getReportBoardKeys(): MutableSet<String>? {
            return getPrefs().getStringSet(REPORT_BOARD_KEY, LinkedHashSet<String>())
        }

        fun setReportBoardKey(boardKey: String) {

            // Copy the stored set; the instance from getStringSet must not be modified
            val reportBoardKeys = getReportBoardKeys()?.let { LinkedHashSet<String>(it) }

            // Adding a key already in the set leaves it unchanged.
            reportBoardKeys?.add(boardKey)

            val editor = getPrefs().edit()
            editor.putStringSet(REPORT_BOARD_KEY, reportBoardKeys)
            editor.apply()
        }

        fun setFirebaseToken(token: String?) {
            val editor = getPrefs().edit()
            editor.putString(FB_TOKEN, token)
            editor.apply()
        }

        fun setReplyNotificationEnabled(isChecked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(NOTI_REPLY_ENABLED, isChecked)
            editor.apply()
        }

        fun getReplyNotificationEnabled(): Boolean {
            return getPrefs().getBoolean(NOTI_REPLY_ENABLED, true)
        }

        fun setLikeNotificationEnabled(isChecked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(NOTI_LIKE_ENABLED, isChecked)
            editor.apply()
        }

        fun getLikeNotificationEnabled(): Boolean {
            return getPrefs().getBoolean(NOTI_LIKE_ENABLED, true)
        }

        fun setEnabledReplyPush(enabled: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean("is_reply_push", enabled)
            editor.apply()
        }

        /**
         * Defaults to false, unlike the notification flags above.
         */
        fun getEnabledReplyPush(): Boolean {
            return getPrefs().getBoolean("is_reply_push", false)
        }


        fun setFirstScree(url: String) {
            val editor = getPrefs().edit()
            editor.putString(FIRST_SCREE_KEY, url)
            editor.apply()
        }


        /**
         * Returns the reply count used, not the replies left. Example: 3 used → stores 4, and the
         * LiveData receives MAX_FREE_CAN_REPLY_COUNT - 4.
         */
        fun plusReplyCount(): Int {
            val editor = getPrefs().edit()

            val plussCount = getReplyCount() + 1
            // LiveData.setValue must run on the main thread. The replies left are published here
            // before the new count is written to preferences.
            canReplyCountLiveData.value = MAX_FREE_CAN_REPLY_COUNT - plussCount


            editor.putInt(REPLY_COUNT_KEY, plussCount)
            editor.apply()

            return plussCount;
        }

        /**
         * Publishes the stored value so observers have a value before any reply is counted; it
         * must run on the main thread like the other setValue calls.
         */
        fun initReplyLiveData() {
            canReplyCountLiveData.value = getCanReplyCount()
        }

        fun getCanReplyCount(): Int {
            return MAX_FREE_CAN_REPLY_COUNT - getReplyCount()
        }

        /**
         * Gives replies back by lowering the used count, and the remaining value rises by
         * minusPoint. Nothing bounds it: 2 used with minusPoint 5 stores -3, and the remaining
         * value becomes MAX_FREE_CAN_REPLY_COUNT + 3.
         */
        fun minusReplyCount(minusPoint: Int): Int {
            val editor = getPrefs().edit()

            val minusCount = getReplyCount() - minusPoint
            canReplyCountLiveData.value = MAX_FREE_CAN_REPLY_COUNT - minusCount

            editor.putInt(REPLY_COUNT_KEY, minusCount)
            editor.apply()

            return minusCount;
        }


        fun getReplyCount(): Int {
            return getPrefs().getInt(REPLY_COUNT_KEY, 0)
        }


        /**
         * The pattern is stored as the string it is given, and isValidPattern compares that string
         * exactly.
         */
        fun savePattern(patternToString: String) {
            val editor = getPrefs().edit()

            editor.putString(PATTER_KEY, patternToString)
            editor.apply()
        }

        fun isValidPattern(patternToString: String): Boolean {

            return patternToString == getPrefs().getString(PATTER_KEY, "")
        }

        /**
         * A pattern counts as set whenever the stored string differs from the empty default.
         */
        fun hasPatternLock(): Boolean {


            return "" != getPrefs().getString(PATTER_KEY, "")
        }
        /**
         * Writes an empty string instead of removing the key, which is the value hasPatternLock
         * treats as no lock.
         */
        fun removePatterLock(){
            val editor = getPrefs().edit()

            editor.putString(PATTER_KEY, "")
            editor.apply()
        }

        /**
         * The feature switches all default to false, so each feature is off until its save method
         * stores true.
         */
        fun saveDefaultSwitch(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(DEFAULT_COMMAND_ON_OFF_KEY, checked)
            editor.apply()
        }
        fun getDefaultSwitch(): Boolean{
            return getPrefs().getBoolean(DEFAULT_COMMAND_ON_OFF_KEY, false)
        }

        fun saveWeatherSwitch(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(WEATHER_ON_OFF_KEY, checked)
            editor.apply()
        }
        fun getWeatherSwitch(): Boolean{
            return getPrefs().getBoolean(WEATHER_ON_OFF_KEY, false)
        }

        fun saveRealestateSwitch(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(REALESATE_ON_OFF_KEY, checked)
            editor.apply()
        }
        fun getRealestateSwitch(): Boolean{
            return getPrefs().getBoolean(REALESATE_ON_OFF_KEY, false)
        }


        fun saveFoodSwitch(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(FOOD_ON_OFF_KEY, checked)
            editor.apply()
        }
        fun getFoodSwitch(): Boolean{
            return getPrefs().getBoolean(FOOD_ON_OFF_KEY, false)
        }

        fun saveCryptoSwitch(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(CRYPTO_ON_OFF_KEY, checked)
            editor.apply()
        }

        fun saveChatGpt(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(CHATGPT_ON_OFF_KEY, checked)
            editor.apply()
        }

        fun saveChatGptTarget(target: String) {
            val editor = getPrefs().edit()
            editor.putString(CHATGPT_Target_KEY, target)
            editor.apply()
        }

        /**
         * Returns "" when no target has been saved.
         */
        fun getChatGptTarget(): String {
            return getPrefs().getString(CHATGPT_Target_KEY, "")?: ""
        }

        fun getCryptoSwitch(): Boolean{
            return getPrefs().getBoolean(CRYPTO_ON_OFF_KEY, false)
        }

        fun saveRockPaperScissorSwitch(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(ROCKPAPERSCISSOR_ON_OFF_KEY, checked)
            editor.apply()
        }
        fun getRockPaperScissor(): Boolean{
            return getPrefs().getBoolean(ROCKPAPERSCISSOR_ON_OFF_KEY, false)
        }

        fun saveNameGungHab(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(HANGUL_GUNGHAB_ON_OFF_KEY, checked)
            editor.apply()
        }
        fun getNameGungHab(): Boolean{
            return getPrefs().getBoolean(HANGUL_GUNGHAB_ON_OFF_KEY, false)
        }


        fun savePhoneGungHab(checked: Boolean) {
            val editor = getPrefs().edit()
            editor.putBoolean(PHONE_GUNGHAB_ON_OFF_KEY, checked)
            editor.apply()
        }
        fun getPhoneGungHab(): Boolean{
            return getPrefs().getBoolean(PHONE_GUNGHAB_ON_OFF_KEY, false)
        }

        fun getChatGpt(): Boolean {
            return getPrefs().getBoolean(CHATGPT_ON_OFF_KEY, false)
        }

        /** Points the outside service stored under [key] at [url] (e.g. a stand-in on loopback). */
        fun saveServiceUrl(key: String, url: String) {
            val editor = getPrefs().edit()
            editor.putString(key, url)
            editor.apply()
        }

        /** Base address of an outside service stored under [key], else [defaultUrl]. */
        fun getServiceUrl(key: String, defaultUrl: String): String {
            // The key is chosen by the caller and shares the file with every other key here, so it
            // must not reuse one of the constant key names.
            return getPrefs().getString(key, defaultUrl) ?: defaultUrl
        }

    }
}
