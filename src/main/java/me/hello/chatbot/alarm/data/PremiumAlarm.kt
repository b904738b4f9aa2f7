/*
 * Turns a Korean, English or Japanese alarm request into a target Calendar, a confirmation
 * sentence and a list of repeat days, and also supplies built-in alarm sound entries and example
 * requests that match the device locale. Each parseTime function runs the same pipeline. Fixed
 * regexes each take their first match, and a request with neither hour nor minute is rejected.
 * Repeat words then fill the day list, and the calendar is either moved forward by a duration or
 * shifted by day word, weekday and clock time. The private helpers setCalendarForTime, setWeek and
 * daysIntoWeek all change the same Calendar in place, so the order they are called in decides the
 * final date.
 */
package me.hello.chatbot.alarm.data

import android.util.Log
import java.util.Calendar
import java.util.Locale

/**
 * Holds no fields: every function builds its lists and Calendar on each call, so calls share no
 * mutable state.
 */
object PremiumAlarm {
    /**
     * Returns a new list on each call; in each pair the first value is a readable title and the
     * second a relative .mp3 path under alarm/.
     */
    fun getPremiumAlarmUri(): List<Pair<String, String>> {
        return mutableListOf<Pair<String, String>>().apply {
            add(Pair("Glass of wine", "alarm/glass_of_wine.mp3"))
            add(Pair("Jazz bar", "alarm/jazz_bar.mp3"))
            add(Pair("Restaurant", "alarm/restaurant.mp3"))
            add(Pair("Date", "alarm/date.mp3"))
            add(Pair("Peaceful forest", "alarm/peaceful_forest.mp3"))
            add(Pair("Perfect day", "alarm/perfect_day.mp3"))
        }
    }

    /**
     * Only the exact language codes "ko" and "ja" are matched, so region variants such as ko-KR
     * still get their own list while every other language gets English.
     */
    fun getAlarmExample(): List<String> {
        val language = Locale.getDefault().language
        return when (language) {
            "ko" -> getKoreanAlarmExample()
            "ja" -> getJapanAlarmExample()
            else -> getEnglishAlarmExample()
        }
    }

    /**
     * Nine sample requests, each with a number followed by 時 or 分, so parseTimeJp always finds an
     * hour or minute in them.
     */
    fun getJapanAlarmExample(): List<String> {
        return mutableListOf<String>().apply {
            add("10分後にアラームを設定してください。")
            add("20分後に起こしてください。")
            add("午後3時20分にアラームを設定してください。")
            add("午後7時45分にアラームを設定してください。")
            add("月曜日の夜7時にアラームを設定してください。")
            add("明日の朝6時20分にアラームを設定してください。")
            add("来週の月曜日の朝6時20分にアラームを設定してください。")
            add("毎日朝7時にアラームを設定してください。")
            add("毎週月曜日の朝7時にアラームを設定してください。")
        }
    }

    /**
     * Seven sample requests written in the "N hour M minutes" and "at N" forms that regexHour and
     * regexMinute in parseTimeEn accept.
     */
    fun getEnglishAlarmExample(): List<String> {
        return mutableListOf<String>().apply {
            add("Set an alarm in 10 minutes.")
            add("Wake me up in 20 minutes.")
            add("Set an alarm at 3 hour 20 minutes pm.")
            add("Set an alarm on monday night at 7 hour.")
            add("Set an alarm tomorrow morning at 6 hour 20 minutes.")
            add("Set an alarm every day at 7 hour am.")
            add("Set an alarm every monday at 7 hour am.")
        }
    }

    /**
     * Nine sample requests, each with a number followed by 시 or 분, which parseTimeKr requires.
     */
    fun getKoreanAlarmExample(): List<String> {
        return mutableListOf<String>().apply {
            add("10분 후에 알람.")
            add("20분 뒤에 깨워줘.")
            add("오후 3시 20분에 알람 설정해줘.")
            add("저녁 7시 45분에 알람 설정해줘.")
            add("월요일 밤 7시에 알람 맞춰줘.")
            add("내일 아침 6시 20분에 알람 설정해줘.")
            add("다음주 월요일 오전 6시 20분에 알람 설정해줘.")
            add("매일 아침 7시에 알람 설정.")
            add("월요일마다 아침 7시에 알람 설정.")
        }
    }

    /**
     * This is the result of one parse. calendar is the target moment and text is the confirmation
     * sentence, empty when parsing failed. repeatable holds repeat days as ISO days of the week,
     * 1 = Monday to 7 = Sunday (as AlarmDetailsActivity and DateUtils), and is empty for a one-off alarm.
     */
    data class ParsedItem(val calendar: Calendar, var text: String, var repeatable: MutableList<Int>)

    /**
     * Example "다음주 월요일 오전 6시 20분": the day shift reaches next week, setWeek moves to its Monday,
     * and 오전 keeps 6, giving Monday 06:20 with no repeat days.
     */
    fun parseTimeKr(text: String): ParsedItem {
        // 정규 표현식을 구성합니다.
        val regexEveryWeek = Regex("(매일|매번|일요일마다|월요일마다|화요일마다|수요일마다|목요일마다|금요일마다|토요일마다)")
        val regexRelativeDay = Regex("(내일|모레|다음주|다음 주)")
        val regexWeekday = Regex("(일요일|월요일|화요일|수요일|목요일|금요일|토요일)")
        val regexTimeKeyword = Regex("(오전|오후|아침|저녁|밤|낮)")
        /**
         * 시간 is tried before 시, so "2시간" is matched whole; only its digits are kept later, so
         * "2시간" and "2시" both give 2, and tense alone decides whether the number is a duration.
         */
        val regexHour = Regex("(\\d+)(시간|시)")
        val regexMinute = Regex("(\\d+)분")
        /**
         * Any of these words anywhere in the text sets tense, which turns the hour and minute into
         * a duration from now instead of a clock time.
         */
        val regexRepeat = Regex("(후에|있다가|뒤에|나중에)")

        // 각 정규 표현식을 적용하여 일치하는 항목을 찾습니다.
        val everyWeekMatch = regexEveryWeek.find(text)
        /**
         * find keeps only the first match of each regex, so a second weekday or time word in the
         * same sentence is ignored.
         */
        val relativeDayMatch = regexRelativeDay.find(text)
        val weekdayMatch = regexWeekday.find(text)
        val timeKeywordMatch = regexTimeKeyword.find(text)
        val hourMatch = regexHour.find(text)
        val minuteMatch = regexMinute.find(text)
        val relativeMatch = regexRepeat.find(text)




        /**
         * A day word alone, such as "내일", is not enough: without a number followed by 시, 시간 or 분,
         * the current time and no repeat days are returned.
         */
        if (hourMatch == null && minuteMatch == null) {
            return ParsedItem(Calendar.getInstance(), "",
                mutableListOf()
            )
        }
        val relativeDay = relativeDayMatch?.value ?: ""
        val timeKeyword = timeKeywordMatch?.value ?: ""
        var weekday = weekdayMatch?.value ?: ""
        // "후에" 같은 상대 시간 표현이 있으면 true
        var tense = false
        if (relativeMatch != null) {
            tense = true
        }
        /**
         * A missing part becomes 0, so "20분 뒤에" gives hour 0 and minute 20; a number too large for
         * Int also becomes 0 through toIntOrNull.
         */
        var hour = hourMatch?.value?.filter { it.isDigit() }?.toIntOrNull() ?: 0 // "3시" -> 3
        var minute = minuteMatch?.value?.filter { it.isDigit() }?.toIntOrNull() ?: 0 // "20분" -> 20
        /**
         * Starts from the current moment; every later step changes this one object in place.
         */
        val calendar = Calendar.getInstance()

        // everyWeek 변수를 선언하고, 매주 반복이 아닌 경우 빈 리스트로 둡니다.
        val everyWeek = mutableListOf<Int>()

        // 매주 반복이 있으면 everyWeek 변수에 반복 요일을 할당합니다.
        if (everyWeekMatch != null) {
            // everyWeekMatch에서 요일 정보를 추출합니다.
            // e.g., "매일" -> listOf(1, 2, 3, 4, 5, 6, 7)
            val weekdays = everyWeekMatch.value
            when (weekdays) {
                "일요일마다" -> {
                    // Repeat days are ISO days: the Calendar constant minus 1 for Monday (1) to
                    // Saturday (6), and 7 for Sunday. "매일" fills the same range 1..7.
                    everyWeek.add(7) // 일요일
                }
                "월요일마다" -> {
                    everyWeek.add(Calendar.MONDAY - 1) // 월요일
                }
                "화요일마다" -> {
                    everyWeek.add(Calendar.TUESDAY - 1) // 화요일
                }
                "수요일마다" -> {
                    everyWeek.add(Calendar.WEDNESDAY - 1) // 수요일
                }
                "목요일마다" -> {
                    everyWeek.add(Calendar.THURSDAY - 1) // 목요일
                }
                "금요일마다" -> {
                    everyWeek.add(Calendar.FRIDAY - 1) // 금요일
                }
                "토요일마다" -> {
                    everyWeek.add(Calendar.SATURDAY - 1) // 토요일
                }
                "매일", "매번" -> {
                    // 모든 요일 선택
                    everyWeek.addAll(1..7)
                }
            }

            // The weekday regex also matches inside "월요일마다", so weekdayMatch stays non-null and
            // the else branch below runs, but with weekday cleared no setWeek happens: "월요일마다 아침
            // 7시" gets the next 07:00 from now, and the repeat list carries the day.
            weekday = ""  // 요일 정보를 제거합니다.
        }

        /**
         * The numbers are read alone only when there is no day word, weekday or time-of-day word.
         * With a duration word, "2시간 30분 뒤에" adds 150 minutes to now; without one, "7시" is a
         * 24-hour clock time and becomes the next 07:00.
         */
        if (relativeDayMatch == null && weekdayMatch == null && timeKeywordMatch == null) {
            if (tense) {
                // 현재 시간 기준
                calendar.add(Calendar.MINUTE, hour * 60 + minute)
            } else {
                setCalendarForTime(calendar, hour, minute)
            }
        } else {
            // The day shift comes before setWeek and the time set, so the weekday search starts
            // from the shifted date. "다음주 월요일" goes to the first day of next week and then
            // moves forward to its Monday.
            when (relativeDay) {
                "내일" -> calendar.add(Calendar.DAY_OF_YEAR, 1)
                "모레" -> calendar.add(Calendar.DAY_OF_YEAR, 2)
                "다음주", "다음 주" -> calendar.add(Calendar.DAY_OF_YEAR, 7 - daysIntoWeek(calendar, weekday))
            }
            Log.e("test","???????")
            // 요일을 설정합니다.
            when (weekday) {
                "일요일" -> setWeek(calendar, Calendar.SUNDAY)
                "월요일" -> setWeek(calendar, Calendar.MONDAY)
                "화요일" -> setWeek(calendar, Calendar.TUESDAY)
                "수요일" -> setWeek(calendar, Calendar.WEDNESDAY)
                "목요일" -> setWeek(calendar, Calendar.THURSDAY)
                "금요일" -> setWeek(calendar, Calendar.FRIDAY)
                "토요일" -> setWeek(calendar, Calendar.SATURDAY)
            }
            // Saves the day reached after the day shift and weekday steps, before
            // setCalendarForTime may push the date one more day, so the final check can go back to
            // this weekday.
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // 시간과 분을 설정합니다.
            if (timeKeyword.isNotEmpty()) {
                // Afternoon and night words add 12 to the hour, so "오후 3시 20분" gives 15:20 and
                // "오후 12시 30분" 12:30. Morning words keep the hour as given; "낮" adds 12 to 1 to 6.
                when (timeKeyword) {
                    "아침" -> setCalendarForTime(calendar, hour, minute)
                    "밤" -> setCalendarForTime(calendar, hour + 12, minute)
                    "오전" -> setCalendarForTime(calendar, hour, minute)
                    "오후" -> setCalendarForTime(calendar, hour % 12 + 12, minute)
                    "저녁" -> setCalendarForTime(calendar, hour + 12, minute)
                    "낮" -> setCalendarForTime(calendar, if (hour in 1..6) hour + 12 else hour, minute)
                }
            } else {
                // With no time word the hour is a 24-hour value, so "내일 3시" is 03:00 tomorrow and
                // "내일 15시" is 15:00 tomorrow.
                setCalendarForTime(calendar, hour, minute)
            }
            // A time already past moved the date a day on; a weekday then goes on to next week's.
            // An hour of 24 or more ("밤 12시") moved it on by itself and stays.
            if (weekday.isNotEmpty() && calendar.get(Calendar.HOUR_OF_DAY) >= hour) setWeek(calendar, dayOfWeek)
        }
        /**
         * The confirmation is rebuilt from the recognized tokens in a fixed order: repeat word,
         * day word, weekday, time word, hour, minute. Anything else in the input is dropped; "10분
         * 후에 알람." gives "10분 후에 알람을 설정합니다."
         */
        var itemText = ""
        if (everyWeekMatch != null) {
            itemText += "${everyWeekMatch.value} "
        }
        if (relativeDay.isNotEmpty()) {
            itemText += "$relativeDay "
        }
        /**
         * weekday is empty here when a repeat word matched, so "월요일마다" is not printed a second
         * time as "월요일".
         */
        if (weekday.isNotEmpty()) {
            itemText += "$weekday "
        }
        if (timeKeyword.isNotEmpty()) {
            itemText += "$timeKeyword "
        }
        /**
         * Zero parts are left out, so "7시 0분" reads like "7시", and an hour of 0 is not printed at
         * all.
         */
        if (hour != 0) {
            if (tense) {
                itemText += "${hour}시간 "
            } else {
                itemText += "${hour}시 "
            }
        }
        if (minute != 0) {
            itemText += "${minute}분 "
        }
        if (tense){
            itemText += "후에 알람을 설정합니다."
        }else{
            itemText += "에 알람을 설정합니다."
        }



        /**
         * everyWeek is filled only by a repeat word; a date reached by a day word or weekday alone
         * returns an empty list.
         */
        return ParsedItem(calendar, itemText, everyWeek)
    }

    fun parseTimeEn(text: String): ParsedItem {
        // Lower-cases the input and then follows the same steps as parseTimeKr with English word
        // lists.
        Log.e("test","rrr : parseTimeEn "+ text)
        val lowerText = text.lowercase()

        val regexEveryWeek = Regex("(every day|daily|every sunday|every monday|every tuesday|every wednesday|every thursday|every friday|every saturday)")
        val regexRelativeDay = Regex("(tomorrow|day after tomorrow|next week)")
        val regexWeekday = Regex("(sunday|monday|tuesday|wednesday|thursday|friday|saturday)")
        val regexTimeKeyword = Regex("(am|pm|morning|evening|night|noon)")
        // At each position the alternatives are tried from the left. In "at 3 hour 20 minutes pm"
        // the first match is "at 3". In "7:45 pm" it is "7", through the lookahead, which leaves
        // ":45" for regexMinute.
        val regexHour = Regex("(\\d+)(hours?|hours|hour| hours?| hours| hour)|\\bat (\\d+)|(\\d+)(?=(:\\d+)? ?(am|pm)\\b)")
        // For ":45" the match still holds the colon, which the digit filter below drops, giving
        // 45.
        val regexMinute = Regex("(\\d+)( minute| minutes|minute|minutes)|:(\\d+)")
        // Word boundaries stop these words from matching inside longer words; "in" within "in 10
        // minutes" sets tense, so the numbers become a duration.
        val regexRepeat = Regex("\\b(for|in|later|after|then|subsequently|from now)\\b")

        // 각 정규 표현식을 적용하여 일치하는 항목을 찾습니다.
        val everyWeekMatch = regexEveryWeek.find(lowerText)
        val relativeDayMatch = regexRelativeDay.find(lowerText)
        val weekdayMatch = regexWeekday.find(lowerText)
        val timeKeywordMatch = regexTimeKeyword.find(lowerText)
        val hourMatch = regexHour.find(lowerText)
        val minuteMatch = regexMinute.find(lowerText)
        val relativeMatch = regexRepeat.find(lowerText)

        // As in parseTimeKr, "tomorrow" or a weekday with no number gives empty text and no repeat
        // days.
        if (hourMatch == null && minuteMatch == null) {
            return ParsedItem(Calendar.getInstance(), "",
                mutableListOf()
            )
        }
        val relativeDay = relativeDayMatch?.value ?: ""
        val timeKeyword = timeKeywordMatch?.value ?: ""
        var weekday = weekdayMatch?.value ?: ""
        var tense = false
        if (relativeMatch != null) {
            tense = true
        }
        // For the "at 7" alternative the whole match is "at 7"; keeping only digits leaves 7.
        var hour = hourMatch?.value?.filter { it.isDigit() }?.toIntOrNull() ?: 0 // "3시" -> 3
        var minute = minuteMatch?.value?.filter { it.isDigit() }?.toIntOrNull() ?: 0 // "20분" -> 20
        val calendar = Calendar.getInstance()


        // everyWeek 변수를 선언하고, 매주 반복이 아닌 경우 빈 리스트로 둡니다.
        val everyWeek = mutableListOf<Int>()

        // 매주 반복이 있으면 everyWeek 변수에 반복 요일을 할당합니다.
        if (everyWeekMatch != null) {
            // everyWeekMatch에서 요일 정보를 추출합니다.
            // e.g., "매일" -> listOf(1, 2, 3, 4, 5, 6, 7)
            val weekdays = everyWeekMatch.value
            when (weekdays) {
                "every sunday" -> {
                    everyWeek.add(7) // 일요일
                }
                "every monday" -> {
                    everyWeek.add(Calendar.MONDAY - 1) // 월요일
                }
                "every tuesday" -> {
                    everyWeek.add(Calendar.TUESDAY - 1) // 화요일
                }
                "every wednesday" -> {
                    everyWeek.add(Calendar.WEDNESDAY - 1) // 수요일
                }
                "every thursday" -> {
                    everyWeek.add(Calendar.THURSDAY - 1) // 목요일
                }
                "every friday" -> {
                    everyWeek.add(Calendar.FRIDAY - 1) // 금요일
                }
                "every saturday" -> {
                    everyWeek.add(Calendar.SATURDAY - 1) // 토요일
                }
                "every day","daily" -> {
                    // 모든 요일 선택
                    everyWeek.addAll(1..7)
                }
            }

            // "every monday" also contains "monday", so weekdayMatch is non-null and the else
            // branch runs with weekday cleared, setting only the clock time.
            weekday = ""  // 요일 정보를 제거합니다.
        }

        // "wake me up in 20 minutes" has no day or time word and contains "in", so 20 minutes are
        // added to now.
        if (relativeDayMatch == null && weekdayMatch == null && timeKeywordMatch == null) {
            if (tense) {
                // 현재 시간 기준
                calendar.add(Calendar.MINUTE, hour * 60 + minute)
            } else {
                setCalendarForTime(calendar, hour, minute)
            }
        } else {
            // With a Sunday-first locale on a Wednesday, "next week monday" adds 7 − 3 = 4 days to
            // reach Sunday, and setWeek then adds 1 more to reach Monday; "next week" alone adds
            // 7.
            when (relativeDay) {
                "tomorrow" -> calendar.add(Calendar.DAY_OF_YEAR, 1)
                "day after tomorrow" -> calendar.add(Calendar.DAY_OF_YEAR, 2)
                "next week" -> calendar.add(Calendar.DAY_OF_YEAR, 7 - daysIntoWeek(calendar, weekday))
                "nextweek" -> calendar.add(Calendar.DAY_OF_YEAR, 7 - daysIntoWeek(calendar, weekday))
            }
            // 요일을 설정합니다.
            when (weekday) {
                "sunday" -> setWeek(calendar, Calendar.SUNDAY)
                "monday" -> setWeek(calendar, Calendar.MONDAY)
                "tuesday" -> setWeek(calendar, Calendar.TUESDAY)
                "wednesday" -> setWeek(calendar, Calendar.WEDNESDAY)
                "thursday" -> setWeek(calendar, Calendar.THURSDAY)
                "friday" -> setWeek(calendar, Calendar.FRIDAY)
                "saturday" -> setWeek(calendar, Calendar.SATURDAY)
            }
            // Taken before the clock time is set, as in parseTimeKr, so the final check can return
            // to this weekday.
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // 시간과 분을 설정합니다.
            if (timeKeyword.isNotEmpty()) {
                // "at 3 hour 20 minutes pm" gives 3 % 12 + 12 = 15, so 15:20. "at 12 pm" stays 12.
                // "evening" and "night" add 12 without the modulo, and "am", "morning" and "noon"
                // keep the hour.
                when (timeKeyword) {
                    "am" -> setCalendarForTime(calendar, hour, minute)
                    "pm" -> setCalendarForTime(calendar, hour % 12 + 12, minute)
                    "morning" -> setCalendarForTime(calendar, hour, minute)
                    "evening" -> setCalendarForTime(calendar, hour + 12, minute)
                    "noon" -> setCalendarForTime(calendar, hour, minute)
                    "night" -> setCalendarForTime(calendar, hour + 12, minute)
                }
            } else {
                setCalendarForTime(calendar, hour, minute)
            }
            // If the clock time had already passed on the chosen weekday and the date moved a day,
            // setWeek brings it to that weekday a week later.
            if (weekday.isNotEmpty() && calendar.get(Calendar.HOUR_OF_DAY) >= hour) setWeek(calendar, dayOfWeek)
        }
        // Built in the same token order as parseTimeKr; for "wake me up in 20 minutes" it is the
        // minute count and "minutes", followed by the sentence about setting the alarm later.
        var itemText = ""
        if (everyWeekMatch != null) {
            itemText += "${everyWeekMatch.value} "
        }
        if (relativeDay.isNotEmpty()) {
            itemText += "$relativeDay "
        }
        if (weekday.isNotEmpty()) {
            itemText += "$weekday "
        }
        if (timeKeyword.isNotEmpty()) {
            itemText += "$timeKeyword "
        }
        if (hour != 0) {
            if (tense) {
                itemText += "$hour"+"hours "
            } else {
                itemText += "$hour"+"hour "
            }
        }
        if (minute != 0) {
            itemText += "$minute"+" minutes "
        }
        if (tense){
            itemText += " I will set an alarm later."
        }else{
            itemText += " I will set an alarm at this time."
        }



        return ParsedItem(calendar, itemText, everyWeek)
    }

    // 일본어 시간 파싱 함수
    fun parseTimeJp(text: String): ParsedItem {
        // Same pipeline as parseTimeKr with Japanese word lists; lowercase changes only Latin
        // letters, so the kanji patterns see the text as written.
        val lowerText = text.lowercase()

        // 정규 표현식을 구성합니다.
        val regexEveryWeek = Regex("(毎日|毎週日曜日|毎週月曜日|毎週火曜日|毎週水曜日|毎週木曜日|毎週金曜日|毎週土曜日)")
        // 明後日 still matches even though 明日 is listed first, because 明日 cannot match the characters
        // 明後.
        val regexRelativeDay = Regex("(明日|明後日|来週)")
        val regexWeekday = Regex("(日曜日|月曜日|火曜日|水曜日|木曜日|金曜日|土曜日)")
        val regexTimeKeyword = Regex("(午前|午後|朝|夕方|夜|正午)")
        // 時間 is tried before 時, so "2時間後" is matched whole and gives 2 after the digit filter.
        val regexHour = Regex("(\\d+)(時間|時)")
        val regexMinute = Regex("(\\d+)分")
        // 後 counts only when it is not preceded by 午 and not followed by 日, so 午後 and 明後日 do not
        // set tense while "10分後に" does.
        val regexRepeat = Regex("((?<!午)後(?!日)|その後|次に|続いて)")

        // 각 정규 표현식을 적용하여 일치하는 항목을 찾습니다.
        val everyWeekMatch = regexEveryWeek.find(lowerText)
        val relativeDayMatch = regexRelativeDay.find(lowerText)
        val weekdayMatch = regexWeekday.find(lowerText)
        val timeKeywordMatch = regexTimeKeyword.find(lowerText)
        val hourMatch = regexHour.find(lowerText)
        val minuteMatch = regexMinute.find(lowerText)
        val relativeMatch = regexRepeat.find(lowerText)

        if (hourMatch == null && minuteMatch == null) {
            return ParsedItem(Calendar.getInstance(), "",
                mutableListOf()
            )
        }
        val relativeDay = relativeDayMatch?.value ?: ""
        val timeKeyword = timeKeywordMatch?.value ?: ""
        var weekday = weekdayMatch?.value ?: ""
        // True for "20分後に起こして", which then adds 20 minutes to now in the first branch below.
        var tense = relativeMatch != null
        var hour = hourMatch?.value?.filter { it.isDigit() }?.toIntOrNull() ?: 0 // "3時" -> 3
        var minute = minuteMatch?.value?.filter { it.isDigit() }?.toIntOrNull() ?: 0 // "20分" -> 20
        val calendar = Calendar.getInstance()

        // everyWeek 변수를 선언하고, 매주 반복이 아닌 경우 빈 리스트로 둡니다.
        val everyWeek = mutableListOf<Int>()

        Log.e("test","hour : $hour minute : $minute")

        // 매주 반복이 있으면 everyWeek 변수에 반복 요일을 할당합니다.
        if (everyWeekMatch != null) {
            // everyWeekMatch에서 요일 정보를 추출합니다.
            // e.g., "毎日" -> listOf(1, 2, 3, 4, 5, 6, 7)
            val weekdays = everyWeekMatch.value

            when (weekdays) {
                "毎週日曜日" -> {
                    everyWeek.add(7) // 일요일
                }
                "毎週月曜日" -> {
                    everyWeek.add(Calendar.MONDAY - 1) // 월요일
                }
                "毎週火曜日" -> {
                    everyWeek.add(Calendar.TUESDAY - 1) // 火曜日
                }
                "毎週水曜日" -> {
                    everyWeek.add(Calendar.WEDNESDAY - 1) // 水曜日
                }
                "毎週木曜日" -> {
                    everyWeek.add(Calendar.THURSDAY - 1) // 木曜日
                }
                "毎週金曜日" -> {
                    everyWeek.add(Calendar.FRIDAY - 1) // 金曜日
                }
                "毎週土曜日" -> {
                    everyWeek.add(Calendar.SATURDAY - 1) // 土曜日
                }
                "毎日" -> {
                    // 모든 요일 선택
                    everyWeek.addAll(1..7)
                }
            }

            // A match such as 毎週月曜日 also contains 月曜日, so the else branch runs with weekday
            // cleared and only the clock time is set.
            weekday = ""  // 요일 정보를 제거합니다.
        }

        // "毎日朝7時" has 朝, so it takes the else branch and sets the next 07:00; "毎日7時" takes this
        // branch and gives the same time.
        if (relativeDayMatch == null && weekdayMatch == null && timeKeywordMatch == null) {
            if (tense) {
                // 현재 시간 기준
                calendar.add(Calendar.MINUTE, hour * 60 + minute)
            } else {
                setCalendarForTime(calendar, hour, minute)
            }
        } else {
            when (relativeDay) {
                "明日" -> calendar.add(Calendar.DAY_OF_YEAR, 1)
                "明後日" -> calendar.add(Calendar.DAY_OF_YEAR, 2)
                "来週" -> calendar.add(Calendar.DAY_OF_YEAR, 7 - daysIntoWeek(calendar, weekday))
            }
            // 요일을 설정합니다.
            when (weekday) {
                "日曜日" -> setWeek(calendar, Calendar.SUNDAY)
                "月曜日" -> setWeek(calendar, Calendar.MONDAY)
                "火曜日" -> setWeek(calendar, Calendar.TUESDAY)
                "水曜日" -> setWeek(calendar, Calendar.WEDNESDAY)
                "木曜日" -> setWeek(calendar, Calendar.THURSDAY)
                "金曜日" -> setWeek(calendar, Calendar.FRIDAY)
                "土曜日" -> setWeek(calendar, Calendar.SATURDAY)
            }
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // 시간과 분을 설정합니다.
            if (timeKeyword.isNotEmpty()) {
                // 午後, 夕方 and 夜 add 12 with no modulo, so 午後3時20分 is 15:20; 午前, 朝 and 正午 keep the
                // hour as given.
                when (timeKeyword) {
                    "午前" -> setCalendarForTime(calendar, hour, minute)
                    "午後" -> setCalendarForTime(calendar, hour + 12, minute)
                    "朝" -> setCalendarForTime(calendar, hour, minute)
                    "夕方" -> setCalendarForTime(calendar, hour + 12, minute)
                    "夜" -> setCalendarForTime(calendar, hour + 12, minute)
                    "正午" -> setCalendarForTime(calendar, hour, minute)
                }
            } else {
                setCalendarForTime(calendar, hour, minute)
            }
            // Same rollover as parseTimeKr: a time that had passed on the chosen weekday moved a
            // day, and setWeek carries it to the same weekday next week.
            if (weekday.isNotEmpty() && calendar.get(Calendar.HOUR_OF_DAY) >= hour) setWeek(calendar, dayOfWeek)
        }
        // "10分後に" builds "10 分 後にアラームをセットします。", since the hour is 0 and is left out.
        var itemText = ""
        if (everyWeekMatch != null) {
            itemText += "${everyWeekMatch.value} "
        }
        if (relativeDay.isNotEmpty()) {
            itemText += "$relativeDay "
        }
        if (weekday.isNotEmpty()) {
            itemText += "$weekday "
        }
        if (timeKeyword.isNotEmpty()) {
            itemText += "$timeKeyword "
        }
        if (hour != 0) {
            if (tense) {
                itemText += "$hour" +"時間"+" "
            } else {
                itemText += "$hour" +"時"+" "
            }
        }
        if (minute != 0) {
            itemText += "$minute"+" 分 "
        }
        if (tense){
            itemText += "後にアラームをセットします。"
        }else{
            itemText += "この時間にアラームをセットします。"
        }



        return ParsedItem(calendar, itemText, everyWeek)
    }

    // 주어진 시간을 설정하는 함수
    private fun setCalendarForTime(calendar: Calendar, hourOfDay: Int, minute: Int): Calendar {
        // Sets the clock fields on the date the calendar already holds. Calendar.getInstance is
        // lenient, so an hour of 24 or more rolls into the next day when the fields are next
        // computed.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        // Clearing seconds and milliseconds puts the target at the start of its minute. So the
        // current minute counts as past: at 14:20:30, a request for 14:20 becomes 14:20 tomorrow.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // 현재 시간보다 이전인 경우, 내일로 설정합니다.
        val now = Calendar.getInstance()
        // Moves the date at most one day, once; a time still ahead today stays today.
        if (now.after(calendar)) {
            Log.e("test","is after?")
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }else{
            Log.e("test","is not after?")
        }
        // Returns the same object that was passed in; the callers rely only on the change made in
        // place.
        return calendar
    }

    // 요일을 설정하는 함수
    private fun setWeek(calendar: Calendar, dayOfWeek: Int) {
        // Moves forward 0 to 6 days to the next given day of week and keeps the clock time. From
        // Saturday (7) to Monday (2), diff is −5 and (−5 + 7) % 7 = 2 days; a day that already
        // matches moves 0 days.
        val diff = dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK)
        calendar.add(Calendar.DAY_OF_YEAR, (diff + 7) % 7)
    }

    // Days since the first day of the calendar's week, 0 when no weekday is named: "next week"
    // alone is 7 days on, "next week" with a weekday is that day of the following week.
    private fun daysIntoWeek(calendar: Calendar, weekday: String): Int =
        if (weekday.isEmpty()) 0 else (calendar.get(Calendar.DAY_OF_WEEK) - calendar.firstDayOfWeek + 7) % 7
}
