/*
 * Collects app-wide extension and helper functions: activity lifecycle forwarding, HTML and
 * status-bar styling, text-change flows, date conversions, number formatting, sharing intents and
 * MediaStore access. The main numeric path starts with changeUnit, which splits a digit string
 * into 억-sized, ten-thousand-sized and remainder groups and formats each group through withComma
 * and then convertWonToComma. The toSafe* helpers turn parse failures into 0, 0.0 or the input
 * itself rather than throwing. The two top-level lists are shared mutable state that the lookup
 * helpers scan.
 */
package me.hello.chatbot.alarm.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.MutableLiveData

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onStart

import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.Month
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.format.TextStyle

/**
 * Shared, mutable top-level list that any caller can change at runtime.
 */
val leaseTypeList =
    mutableListOf("영구임대", "국민임대", "50년임대", "매입임대", "10년임대", "5년임대", "장기전세", "전세임대", "행복주택", "전세형 모집공고", "공공지원민간임주택")
/**
 * Pairs of a display name and an image code. changeCorpToImageNum and changeAddrToCode scan the
 * pairs linearly, and the first match wins. One name carries a trailing space, so an exact-match
 * lookup by name must include that space.
 */
val totalCodeList = mutableListOf(
    Pair("한국장학재단", "image01"),
    Pair("주택도시보증공사", "image02"),
    Pair("국세청", "image03"),
    Pair("주택도시기금", "image04"),
    Pair("고용노동부", "image05"),
    Pair("국토교통부", "image06"),
    Pair("서울특별시 농업기술센터", "image07"),
    Pair("정부24", "image08"),
    Pair("농협중앙회", "image09"),
    Pair("지방보훈처", "image10"),
    Pair("교육부", "image11"),
    Pair("국민건강보험공단", "image12"),
    Pair("우체국예금", "image13"),
    Pair("근로복지공단", "image14"),
    Pair("보건복지부", "image15"),
    Pair("산림조합중앙회", "image16"),
    Pair("다문화가족지원포털", "image17"),
    Pair("SH공사", "image18"),
    Pair("LH공사", "image19"),
    Pair("수협중앙회", "image20"),
    Pair("법무부", "image21"),
    Pair("과학기술정보통신부", "image22"),
    Pair("사회보장정보원상담센터", "image23"),
    Pair("대한체육회", "image24"),
    Pair("국민연금공단", "image25"),
    Pair("귀농귀촌종합센터", "image26"),
    Pair("한국장애인고용공단", "image27"),
    Pair("한국농어촌공사", "image28"),
    Pair("통일부", "image29"),
    Pair("건강가정지원센터", "image30"),
    Pair("남북하나재단 ", "image31"),
    Pair("보건복지상담센터", "image32"),
    Pair("한국어촌어항공단", "image33"),
    Pair("한국청소년활동진흥원", "image34"),
    Pair("산림청", "image35"),
    Pair("한국보육진흥원", "image36"),
    Pair("한국산림복지진흥원", "image37"),
    Pair("국립장애인도서관", "image38"),
    Pair("병무청", "image39"),
    Pair("이주배경청소년지원재단", "image40"),
    Pair("여성가족부", "image41"),
    Pair("북한이탈주민지원재단", "image42"),
    Pair("한국장애인개발원", "image43"),
    Pair("한국시각장애인연합회", "image44"),
    Pair("한국지능정보화사회진흥원", "image45"),
    Pair("한국산업인력공단", "image46"),
    Pair("신용보증재단중앙회", "image47"),
    Pair("한국도박문제관리센터", "image48"),
    Pair("우리은행", "image49"),
    Pair("중소벤처기업진흥공단", "image50"),
    Pair("서울지방중소벤처기업청", "image51"),
    Pair("(재)여성기업종합지원센터", "image52"),
    Pair("서초어르신행복e음센터", "image53"),
    Pair("관악구장애인종합복지관", "image54"),
    Pair("현대해상화재보험", "image55"),
    Pair("해양수산부", "image56"),
    Pair("친환경인증기관협회", "image57"),
    Pair("한국실명예방재단", "image58"),
)

/**
 * Digit-count threshold used in changeUnit: five or more digits means the value is at least
 * 10,000, so a ten-thousands group exists.
 */
private val MANWON_COUNT = 5
/**
 * Digit-count threshold used in changeUnit: nine or more digits means the value is at least
 * 100,000,000, so an 억 group exists.
 */
private val UK_COUNT = 9

/**
 * The application must be an OpenChatApp, or the cast throws ClassCastException.
 */
fun Activity.activityResumed() {
    (application as OpenChatApp).activityResumed()
}

fun Activity.activityPaused() {
    (application as OpenChatApp).activityPaused()
}

/**
 * FROM_HTML_MODE_LEGACY on API 24 and later gives the same parsing as the single-argument call
 * used on older versions.
 */
fun TextView.html(htmlText: String) {
    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
    else Html.fromHtml(htmlText)
}

/**
 * Sets the colours of the status bar icons. We currently use either all-light or all-dark
 * icons. If the [backgroundColor] is dark, we make the icons white. If it is light,
 * we make the icons dark.
 */
fun setStatusBarColorsForBackground(window: Window, @ColorInt backgroundColor: Int) {
    // Assigning the field replaces every system UI flag at once; it does not combine with any
    // flags already set.
    if (!isBackgroundDark(backgroundColor)) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    } else {
        window.decorView.systemUiVisibility = 0
    }
}

/**
 * Returns true if [color] is dark.
 */
private fun isBackgroundDark(@ColorInt color: Int): Boolean {
    // calculateLuminance returns a value from 0 to 1, so 0.5 is the midpoint threshold; pure black
    // gives 0.0 (dark) and pure white gives 1.0 (light).
    return ColorUtils.calculateLuminance(color) < 0.5
}

fun String.emptyToDash(): String {
    // Only the empty string is replaced; a string of spaces is returned unchanged.
    return if (this.isEmpty()) " - " else this
}

fun String.changeCorpToImageNum(): String {
    // Matches on the second item of each pair and returns the trimmed first item, or a fixed
    // fallback string when nothing matches.
    totalCodeList.firstOrNull { it.second == this }?.let {
        return it.first.trim()
    }
    return "기타"
}

fun String.changeAddrToCode(): String {
    // Matches the name exactly without trimming and returns the literal text "null" rather than a
    // Kotlin null when nothing matches.
    totalCodeList.firstOrNull { it.first == this }?.let {
        return it.second
    }
    return "null"
}


fun EditText.textChanges(): Flow<CharSequence?> {
    // callbackFlow keeps the listener registered for as long as a collector is active.
    return callbackFlow<CharSequence?> {
        val listener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                trySend(s) // Emit the new text
            }
        }
        addTextChangedListener(listener)
        // awaitClose suspends until the collector cancels, then unregisters the watcher so the
        // EditText does not keep feeding a dead channel.
        awaitClose { removeTextChangedListener(listener) }
    }.onStart { emit(text) }
}

fun String.toLocalDate(): LocalDate {
    // Needs zero-padded ISO form such as 2024-03-05; any other shape makes parse throw
    // DateTimeParseException.
    return LocalDate.parse(this, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
}

fun LocalDate.toDatabaseString(): String {
    return format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
}

/**
 * LONG and FULL localized styles follow the device locale; FULL adds the weekday name.
 */
fun LocalDate.toFullString(): String {
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).format(this)
}

fun LocalDate.toStringWithDayOfWeek(): String {
    return DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).format(this)
}

fun Month.toShortMonthString(): String {
    return this.getDisplayName(TextStyle.SHORT, Locale.getDefault())
}

fun <T> MutableLiveData<List<T>>.notifyObserver() {
    // The current value must be a non-null ArrayList, or the cast throws. A new list instance is
    // assigned so that LiveData dispatches to its observers even though the elements are
    // unchanged.
    val list = this.value as ArrayList<T>
    val newList = mutableListOf<T>()
    newList.addAll(list)
    this.value = newList
}

fun Date.toMonthString(): String {
    // LLLL gives the stand-alone full month name in the default locale.
    return SimpleDateFormat("LLLL", Locale.getDefault()).format(Calendar.getInstance().apply { time = this@toMonthString }.time)
}

fun Date.getYearString(): String {
    return Calendar.getInstance().apply {
        time = this@getYearString
    }[Calendar.YEAR].toString()
}

fun Date.toLocalDate(): LocalDate {
    // Uses the device time zone, so the same Date can map to different days on devices in
    // different zones.
    return Instant.ofEpochMilli(this.time)
        .atZone(ZoneId.systemDefault())
        .toLocalDate()
}

fun LocalDate.toDate(): Date {
    // Calendar months count from 0, hence monthValue - 1. The hour, minute and second fields keep
    // the current time of day.
    return Calendar.getInstance().apply {
        set(year, monthValue - 1, dayOfMonth)
    }.time
}

fun Double.round(scale: Int): Double {
    // BigDecimal(Double) keeps the exact binary value, so 2.675, stored slightly below 2.675,
    // rounds to 2.67 at scale 2.
    return BigDecimal(this).setScale(scale, RoundingMode.HALF_EVEN).toDouble()
}

fun Double.floor(scale: Int): BigDecimal {
    // valueOf goes through the decimal string form. FLOOR rounds toward negative infinity, so
    // -1.25 at scale 1 gives -1.3.
    return BigDecimal.valueOf(this).setScale(scale, RoundingMode.FLOOR)
}

fun String.changeUnit(): String {
    // Appending four zeros multiplies the receiver by 10,000, so the receiver is in ten-thousands.
    // A non-numeric receiver makes BigDecimal throw NumberFormatException.
    val input =  this + "0000"
    if (input.isEmpty()) return "0원"
    var digits = BigDecimal(input).toBigInteger().toString()
    val isMinus = digits.contains("-")

    if (isMinus) digits = digits.replace("-", "")
    if (digits.isEmpty()) return "0원"
    var result = ""
    when {
        // Trace for "12345": the digits become "123450000" (nine digits). The 억 part "1" gives "1억
        // ", the middle "2345" gives "2,345" with no unit, and the last four zeros are skipped,
        // giving "1억 2,345".
        digits.length >= UK_COUNT -> {
            val eokString = digits.substring(0, digits.length - 8)

            val eokLong = eokString.toSafeLong()

            if (eokLong != 0L) {
                result += "${withComma(eokLong)}억 "
            }

            // The middle four digits hold the ten-thousands group; a group equal to zero is
            // omitted entirely.
            val manString = digits.substring(digits.length - 8, digits.length - 4)
            val manLong = manString.toSafeLong()

            if (manLong != 0L) {
                result += withComma(manLong)
            }

            val wonString = digits.substring(digits.length - 4, digits.length)
            val wonLong = wonString.toSafeLong()

            if (wonLong != 0L) {
                result += withComma(wonLong)
            }

            return "${if (isMinus) "-" else ""}${result.trim()}"
        }

        // Trace for "-5": the digits become "-50000", the sign is stripped, and the five digits
        // split into "5" and "0000", giving "-5".
        digits.length >= MANWON_COUNT -> {
            val manString = digits.substring(0, digits.length - 4)
            val manLong = manString.toSafeLong()

            if (manLong != 0L) {
                result += withComma(manLong)
            }

            val wonString = digits.substring(digits.length - 4, digits.length)
            val wonLong = wonString.toSafeLong()

            if (wonLong != 0L) {
                result += withComma(wonLong)
            }

            return "${if (isMinus) "-" else ""}${result.trim()}"
        }
        else -> return "${if (isMinus) "-" else ""}${withComma(digits.toSafeLong())}"
    }
}


fun String.withComma(input: Long?): String? {
    // A null input becomes the text "null", which convertWonToComma cannot parse, so it formats 0
    // and returns "0".
    return convertWonToComma(input.toString(), false)
}

fun convertWonToComma(amount: String, useWonString: Boolean): String? {
    if (amount.isEmpty()) return null
    var bigDecimal: BigDecimal
    try {
        // Unparseable text falls back to zero instead of propagating the exception, so a bad
        // amount shows as "0".
        bigDecimal = BigDecimal(amount)
    } catch (e: NumberFormatException) {
        bigDecimal = BigDecimal("0")
    }
    // Locale.US grouping is fixed regardless of the device locale, so 1234567 becomes "1,234,567".
    var mText = NumberFormat.getInstance(Locale.US).format(bigDecimal)
    if (useWonString) mText = "${mText}원"
    return mText
}


fun String.toSafeLong(): Long {
    return try {
        // Any failure, including overflow past Long range or a non-digit such as in "12a", yields
        // 0L.
        toLong()
    } catch (e: Exception) {
        0L
    }
}

fun String.toSafeNumberFormat(): String {
    return try {
        // Uses the device locale for grouping, unlike convertWonToComma. Text that cannot be
        // parsed is returned unchanged.
        NumberFormat.getInstance().format(this.toBigDecimal())
    } catch (e: Exception) {
        this
    }
}

fun Int.toSafeNumberFormat(): String {
    return try {
        NumberFormat.getInstance().format(this)
    } catch (e: Exception) {
        this.toSafeString()
    }
}

fun Long.toSafeDouble(): Double {
    // Values above 2^53 lose precision in the conversion.
    return this.toDouble()
}

fun Int.toSafeString(): String {
    return try {
        this.toString()
    } catch (e: Exception) {
        ""
    }
}

fun String.toSafeInt(): Int {
    return try {
        this.toInt()
    } catch (e: Exception) {
        0
    }
}

fun String.toSafeDouble(): Double {
    return try {
        this.toDouble()
    } catch (e: Exception) {
        0.0
    }
}

fun <T> List<T>.copyOf(): List<T> {
    // Shallow copy: the elements themselves are shared with the source list.
    val list = arrayListOf<T>()
    for (t in this) {
        list.add(t)
    }
    return list
}

fun <T> List<T>.mutableCopyOf(): MutableList<T> {
    val list = mutableListOf<T>()
    list.addAll(this)
    return list
}

fun shareImageIntent(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "image/*"
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    intent.putExtra(Intent.EXTRA_TEXT, "Hey please check this application ")
    // NEW_TASK lets a non-Activity context, such as the application context, start the activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(Intent.createChooser(intent, "Share"))
}

fun openPlayStore(context: Context) {
    try {
        // The market scheme opens the store app when one is installed. Without one,
        // ActivityNotFoundException triggers the web fallback below.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${context.packageName}")
            )
        )
    } catch (e: ActivityNotFoundException) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
            )
        )
    }
}

fun shareTextIntent(context: Context, text: String) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, text)
        type = "text/plain"
    }

    // A null title makes the system chooser use its default heading.
    val shareIntent = Intent.createChooser(sendIntent, null)
    context.startActivity(shareIntent)
}

fun Activity.showOpenChat() {
    startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("")
        )
    )
}

fun showChannel(context: Context) {
    context.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://pf.kakao.com/_channel/chat")
        )
    )
}

@SuppressLint("IntentReset")
fun sendEmail(context: Context) {
    val email = "contact@mail.example"
    val title = context.getString(R.string.app_name) + "제휴 / 메일 문의"
    val intent = Intent(Intent.ACTION_SEND)
    // The message/rfc822 type narrows the handlers to apps that accept email. The subject is the
    // app name followed by a fixed suffix.
    intent.type = "message/rfc822"
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    intent.putExtra(Intent.EXTRA_SUBJECT, title)
    context.startActivity(intent)
}

// 외부저장소에 저장
@Throws(FileNotFoundException::class)
fun saveImage(context: Context) {
    // The file name comes from the current epoch milliseconds, so two calls within the same
    // millisecond get the same name.
    val displayName = "${System.currentTimeMillis()}.jpg"

    val exportUri: Uri?
    val stream: OutputStream?
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        // On API 29 and later the image is registered through MediaStore under Pictures, so no
        // direct file path is needed. If the insert fails, imageUri is null and so is the stream.
        exportUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName)
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg")
        contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        val imageUri = contentResolver.insert(exportUri, contentValues)
        stream = imageUri?.let {
            contentResolver.openOutputStream(imageUri)
        }
    } else {
        // Before API 29 the file is written directly into the public Pictures directory.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val image = File(path, displayName)
        stream = FileOutputStream(image)
        exportUri = Uri.fromFile(image)
    }
    stream?.use {

    }
}

fun getUriFromPath(displayName: String, context: Context): Uri? {
    val volumeUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE
    )
    // LIKE with the name as the bound argument matches it exactly, unless the name contains % or _
    // wildcards.
    val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"

    val cursor = context.contentResolver.query(
            volumeUri,
            projection,
            selection,
            arrayOf("$displayName"),
            null
    )
    val found = cursor?.moveToFirst() == true
    val columnIndex = cursor?.getColumnIndex(projection[0]) ?: 0
    // The _ID column is read only when moveToFirst succeeded, so an empty cursor never has getLong
    // called on it.
    val id = if (found) cursor?.getLong(columnIndex) else null
    cursor?.close()
    // No image of that name gives null.
    return id?.let { Uri.parse(volumeUri.toString() + "/" + it) }
}

fun toDate(time: String): String {
    return try {
        // Drops the first five and last six characters; the remainder must match dd MMM yyyy
        // HH:mm:ss in English month names. Input that is too short, or that does not match, ends
        // in the fallback string.
        val reviewTime = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).parse(time.substring(5, time.length - 6))
        // kk is the 1-24 hour field, so midnight prints as 24.
        SimpleDateFormat("MM월 dd일 kk시 mm분", Locale.US).format(reviewTime)
    } catch (e: Exception) {
        "00/00/0000"
    }
}

fun Context.getAssetFile(filename: String): Drawable? {
    return try {
        // The filename is resolved relative to the app's assets directory. A missing file throws
        // IOException, which returns null.
        val stream = assets.open(filename)
        Drawable.createFromStream(stream, null)
    } catch (ex: IOException) {
        null
    }
}
