/*
 * Collects top-level Kotlin helpers used across the app: view helpers for visibility, HTML text
 * and GIF loading, lenient string and number conversions that fall back to zero or to the input
 * instead of throwing, Korean-unit money formatting, and intent, MediaStore and asset helpers. The
 * functions share no state, and the only module-level values are the two digit thresholds that
 * changeUnit reads. changeUnit formats each digit group through withComma, which hands off to
 * convertWonToComma, and parses each group with toSafeLong.
 */
package me.hello.chatbot.alarm

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import me.hello.chatbot.OpenChatApp
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Digit counts of the unsigned digits in changeUnit: 5 or more digits reach 만 (10,000), 9 or
 * more reach 억 (100,000,000).
 */
private val MANWON_COUNT = 5
private val UK_COUNT = 9

/**
 * Casts the application to OpenChatApp, so it throws ClassCastException in any process whose
 * Application is another class; activityPaused below is its counterpart.
 */
fun Activity.activityResumed() {
    (application as OpenChatApp).activityResumed()
}

fun View.setVisibility(isVisible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun TextView.html(htmlText : String) {
    // FROM_HTML_MODE_LEGACY keeps the blank-line block spacing of the single-argument parser used
    // below API 24, so text renders alike on both paths.
    val html : Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
    } else @Suppress("DEPRECATION"){
        Html.fromHtml(htmlText)
    }
    this.text = html
}

fun ImageView.loadGif(resourceUrl: String){
    // A new ImageLoader is built on every call; API 28 and up decode animation with the platform
    // ImageDecoder, older versions with Coil's GIF decoder.
    val imageLoader = ImageLoader.Builder(context)
        .components {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .build()

    val request = ImageRequest.Builder(context)
        .data(resourceUrl)
        .target(this)
        .build()

    // enqueue returns at once; the image is fetched and set on this view asynchronously.
    imageLoader.enqueue(request)
}

fun String.emptyToDash(): String {
    // Only a zero-length string becomes the dash, with a space on each side; a string of blanks is
    // returned unchanged.
    return if(this.isEmpty()) { " - " } else this
}

fun String.safeDouble(): Double {
    // Any unparsable text, blank included, gives 0.0, the same result as toSafeDouble but without
    // a try/catch.
    return this.toDoubleOrNull()?: 0.0
}

fun Activity.activityPaused() {
    (application as OpenChatApp).activityPaused()
}

fun Double.round(scale: Int): Double {
    // BigDecimal(double) takes the exact binary value, so 2.675, stored just below the tie, gives
    // 2.67 at scale 2; an exact half such as 0.125 rounds to even and gives 0.12.
    return BigDecimal(this).setScale(scale, RoundingMode.HALF_EVEN).toDouble()
}

fun Double.floor(scale: Int): BigDecimal{
    // valueOf goes through the double's shortest string form, and FLOOR rounds toward negative
    // infinity: 1.29 at scale 1 gives 1.2, and -1.25 gives -1.3.
    return BigDecimal.valueOf(this).setScale(scale, RoundingMode.FLOOR)
}

/**
 * Treats the value as a count of 만 (10,000) units and formats it in 억/만 groups.
 */
fun String.changeUnit(): String {
    // Appending four zeros multiplies a whole number by 10,000, turning a 만 count into a won
    // amount; a fractional input gets the zeros after its decimal point instead, and its fraction
    // is dropped below.
    val input = this + "0000"

    return if (input.isEmpty()) {
        "0원"
    } else {
        var finalResult = ""
        var isMinus = false
        // 입력된 값에 Double로 변경되지 않는 경우는 없다고 가정
        val origin = BigDecimal(input).toBigInteger().toString()
        var digits = origin
        // The sign is stripped here and put back in front once the groups are built.
        if (digits.contains("-")) {
            digits = digits.replace("-", "")
            isMinus = true

        }

        if (digits.isEmpty()) {
            return "0원"
        }
        // Nine or more digits split into the 억 part (all but the last 8 digits), a middle 4-digit
        // group and a last 4-digit group, each left out when zero; "12345" becomes "123450000",
        // giving "1억 ", then "2,345", then nothing for 0000, so the result is "1억 2,345".
        if (digits.length >= UK_COUNT) {
            finalResult =
                (if (digits.substring(0, digits.length - 8).toSafeLong() != 0L) withComma(
                    digits.substring(
                        0,
                        digits.length - 8
                    ).toSafeLong()
                ) + "억 " else "")
            finalResult += (if (digits.substring(
                    digits.length - 8,
                    digits.length - 4
                ).toSafeLong() != 0L
            ) "" + withComma(
                digits.substring(digits.length - 8, digits.length - 4).toSafeLong()
            ) else "")
            finalResult += (if (digits.substring(
                    digits.length - 4,
                    digits.length
                ).toSafeLong() != 0L
            ) withComma(digits.substring(digits.length - 4, digits.length).toSafeLong()) else "")
            // trim removes the space left after 억 when the lower groups are zero, so "1" gives
            // "100000000" and then "1억".
            finalResult = (if (!isMinus) "" else "-") + finalResult.trim { it <= ' ' }
        } else if (digits.length >= MANWON_COUNT) {
            // Five to eight digits: the leading part and the last four digits are formatted
            // separately and joined with no separator; "5" gives "50000", a leading "5" and an
            // empty last group, so "5".
            finalResult = (if (digits.substring(
                    0,
                    digits.length - 4
                ).toSafeLong() != 0L
            ) "" + withComma(digits.substring(0, digits.length - 4).toSafeLong()) else "")
            finalResult += (if (digits.substring(
                    digits.length - 4,
                    digits.length
                ).toSafeLong() != 0L
            ) withComma(digits.substring(digits.length - 4, digits.length).toSafeLong()) else "")
            finalResult = (if (!isMinus) "" else "-") + finalResult.trim { it <= ' ' }
        } else {
            // Reached only when the truncated amount is under 10,000, as for "0" or "0.5", both of
            // which give "0".
            finalResult = (if (!isMinus) "" else "-") + withComma(digits.toSafeLong())
        }

        finalResult
    }
}


/**
 * The receiver is ignored; a null input becomes the text "null", which convertWonToComma turns
 * into "0".
 */
fun String.withComma(input: Long?): String? {
    val amount = input.toString()
    return convertWonToComma(amount, false)
}

fun convertWonToComma(amount: String, useWonString: Boolean): String? {
    // An empty amount gives null; any other non-numeric text is formatted as 0.
    if (amount.isEmpty()) return null
    val amountBigDecimal =
        try {
            BigDecimal(amount)
        } catch (e: NumberFormatException) {
            BigDecimal("0") // amount가 숫자가 아닌 값이면 0원 처리
        }
    // Locale.US fixes the comma separator whatever the device locale, and the default instance
    // keeps at most three fraction digits, so "1234567.8912" gives "1,234,567.891".
    var selectedAmount = NumberFormat.getInstance(Locale.US).format(amountBigDecimal)
    if (useWonString) {
        // With useWonString set, "1234" gives "1,234원".
        selectedAmount += "원"
    }
    return selectedAmount
}

fun String.toSafeLong(): Long {
    // Non-numeric text and values outside the Long range, such as a 20-digit string, both give 0,
    // the same as a real zero.
    return try {
        this.toLong()
    }
    catch (exception: Exception) {
        0
    }
}


fun String.toSafeNumberFormat(): String {
    return try {
        // format is given the String itself; whenever it throws, the receiver comes back
        // unchanged.
        NumberFormat.getInstance().format(this)
    }
    catch (exception: Exception) {
        this
    }
}

fun Int.toSafeNumberFormat(): String {
    return try {
        // Uses the device's default locale, so the grouping separator for 1234567 depends on the
        // device.
        NumberFormat.getInstance().format(this)
    }
    catch (exception: Exception) {
        this.toSafeString()
    }
}

fun Int.toSafeString(): String {
    return try {
        this.toString()
    }
    catch (exception: Exception) {
        ""
    }
}

fun String.toSafeInt(): Int {
    return try {
        // Text outside the Int range, such as "3000000000", gives 0 just like non-numeric text.
        this.toInt()
    }
    catch (exception: Exception) {
        0
    }
}

fun Long.toSafeDouble(): Double {
    return this.toDouble()
}

fun Double.toSafeInt(): Int {
    // Truncates toward zero and clamps: NaN gives 0, and values beyond the Int range give
    // Int.MAX_VALUE or Int.MIN_VALUE.
    return this.toInt()
}

fun String.toSafeDouble(): Double {
    return try {
        // Accepts forms such as "1e3" and "NaN"; anything else unparsable gives 0.0.
        this.toDouble()
    }
    catch (exception: Exception) {
        0.0
    }
}

fun String.toSafeFloat(): Float {
    return try {
        this.toFloat()
    }
    catch (exception: Exception) {
        0f
    }
}

fun Int.toSafeLong(): Long {
    return this.toLong()
}

fun <T> List<T>.copyOf(): List<T> {
    // Shallow copy: a new list holding the same element references, so later adds or removals on
    // the source do not show in it, but changes inside elements do.
    return mutableListOf<T>().also { it.addAll(this) }
}

fun <T> List<T>.mutableCopyOf(): MutableList<T> {
    // Same shallow copy as copyOf, typed as MutableList so the caller can edit it without touching
    // the source.
    return mutableListOf<T>().also { it.addAll(this) }
}

fun Activity.showOpenChat() {
  startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("")))
}

/**
 * 채널링크 가이드 url
 */
fun showChannel(context: Context ) {
   context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://pf.kakao.com/_example/chat")))
}

fun shareTextIntent(context: Context, text: String) {
    Intent().apply {
        this.action = Intent.ACTION_SEND
        this.putExtra(Intent.EXTRA_TEXT, text)
        this.type = "text/plain"
    }.also {
        // A null title lets the system use its default chooser title.
        val shareIntent = Intent.createChooser(it, null)
        context.startActivity(shareIntent)
    }
}

/**
 * 현재 패키지명으로 플레이 스토어 실행
 */
fun openPlayStore(context: Context) {
    try {
        // Tries the store app's market scheme first; if no app handles it, the catch opens the web
        // store page for the same package name.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
    } catch (e: ActivityNotFoundException) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
    }
}

fun shareImageIntent(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "image/*"
    // The receiving app gets the image through EXTRA_STREAM and the fixed text through EXTRA_TEXT.
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    intent.putExtra(Intent.EXTRA_TEXT, "Hey please check this application ")
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(Intent.createChooser(intent, "Share"))
}

@Throws(FileNotFoundException::class)
fun saveImage(context: Context) {
    // The current time in milliseconds gives each call a distinct file name.
    val name = System.currentTimeMillis().toString() + ".jpg"
    var outputStream: OutputStream? = null

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val resolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // insert may return null, in which case no stream is opened and the use block below is
        // skipped.
        val imageUri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        outputStream = imageUri?.let {
            resolver.openOutputStream(it)
        }
        // use closes the stream once the empty block ends.
        outputStream?.use {
        }
    } else {
        // Below API 29 the image is a plain file in the public Pictures directory.
        val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val image = File(imagesDir, name)
        outputStream = FileOutputStream(image)
        Uri.fromFile(image)
    }
}

fun getUriFromPath(displayName: String, context: Context): Uri? {
    val projection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.MIME_TYPE
    )
    val externlUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    // LIKE treats % and _ in displayName as wildcards; a null cursor leaves found false and the
    // result null.
    val cursor: Cursor? = context.contentResolver.query(externlUri, projection, "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?", arrayOf(displayName), null)
    val found = cursor?.moveToFirst() == true
    val idIdx = cursor?.getColumnIndex(MediaStore.Images.Media._ID,) ?: 0
    // Only the first matching row's _ID is used.
    val id = if (found) cursor?.getLong(idIdx,) else null
    cursor?.close()

    // No image of that name gives null.
    return id?.let { Uri.parse("$externlUri/$it") }
}

fun toDate(time: String): String {
    var data = "00/00/0000"
    return try {
        // Drops the first five and last six characters, so input shaped like "EEE, dd MMM yyyy
        // HH:mm:ss +hhmm" leaves just the part the parser reads.
        val dateStr = time.substring(5, time.length - 6)
        val simpleDateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US)
        val date = simpleDateFormat.parse(dateStr)
        // kk is the 1–24 hour, so midnight prints as 24시.
        val newSimpleDateFormat = SimpleDateFormat("MM월 dd일 kk시 mm분", Locale.US)
        newSimpleDateFormat.format(date)
    } catch (e: Exception) {
        // Any failure, including a string too short for substring or an unparsable date, gives the
        // placeholder.
        data
    }

}


fun Context.getAssetFile(filename: String): Drawable? {
    return try {
        val inputStream = this.assets.open(filename)
        // A missing asset throws IOException, and the function then returns null.
        Drawable.createFromStream(inputStream, null)
    } catch (e: IOException) {
        null
    }
}

fun Context.startPermissionActivity() {
}
