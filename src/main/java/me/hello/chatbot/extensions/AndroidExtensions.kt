/*
 * Formatting, lookup and Android helper functions that are called separately and share no state
 * except the private region table totalCodeList. The table is a list of name-to-code pairs; a name
 * is space-separated, its first token is used as the top-level region and its last token as the
 * lower unit. changeCodeToAddr and changeAddrToCode map codes and full names to each other, and
 * the list helpers split names into those two levels on every call. The other functions format
 * numbers, money and dates, render HTML into a TextView, launch share and store intents, and
 * create MediaStore entries.
 */
package me.hello.chatbot.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import android.content.ContentValues

/**
 * Parses the markup into a Spanned and shows it as the TextView's text.
 */
fun TextView.html(htmlText: String) {
    // The flag overload of Html.fromHtml exists only from API 24; older devices fall back to the
    // single-argument form, which parses in legacy mode.
    val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(htmlText)
    }
    text = spanned
}

/**
 * Converts a numeric code string to its full region name.
 */
fun String.changeCodeToAddr() : String {
    // toInt() runs inside the lambda, so a non-numeric receiver throws NumberFormatException on
    // the first element. It does not fall through to the fallback. Only the first pair whose code
    // matches is used.
    val pair = totalCodeList.find { it.second == this.toInt() }
    // An unknown code yields the fixed fallback literal. A found name is trimmed.
    return pair?.first?.trim() ?: "기타"
}

/**
 * Exact, case-sensitive match on the whole name, not on a single token. With no match, the
 * nullable Int's toString() produces the text "null", not an empty string.
 */
fun String.changeAddrToCode() : String {
    return totalCodeList.find { it.first == this }?.second.toString()
}

/**
 * BigDecimal(Double) uses the exact binary value, so halves that are not exact in binary do not
 * tie. For example, 2.675.round(2) gives 2.67 because the stored value is just below 2.675.
 */
fun Double.round(scale: Int) = BigDecimal(this).setScale(scale, RoundingMode.HALF_EVEN).toDouble()

/**
 * valueOf goes through the double's shortest decimal string, so 1.29.floor(1) is 1.2. FLOOR rounds
 * toward negative infinity, so -1.21.floor(1) is -1.3.
 */
fun Double.floor(scale: Int): BigDecimal = BigDecimal.valueOf(this).setScale(scale, RoundingMode.FLOOR)

/**
 * Length thresholds used by changeUnit: 5 is the shortest digit string with a digit above the
 * lowest four, and 9 the shortest with a digit above the lowest eight.
 */
private const val MANWON_COUNT = 5 // 만 5자리
private const val UK_COUNT = 9 // 9자리

/**
 * Builds a grouped amount string from a numeric string. The integer digits are cut into a part
 * above the lowest eight digits, the next four digits and the lowest four digits. Each non-zero
 * part goes through withComma. A leading minus sign is kept.
 */
fun String.changeUnit(): String {
    var unit = "0000"
    // The input is textually suffixed with four zeros, so an integer input is scaled by 10000.
    // Because value always holds these zeros, it is never empty.
    val value = this + unit

    return if (value.isEmpty()) {
        "0원"
    } else {
        // BigDecimal throws NumberFormatException on non-numeric text. toBigInteger drops any
        // fraction, and toString gives plain digits with no exponent.
        val plainValue = BigDecimal(value).toBigInteger().toString()

        // The sign is removed here and added back after the parts are assembled, so the digit
        // slicing below sees only digits.
        val isMinus = plainValue.contains("-")
        val rawValue = if (isMinus) plainValue.replace("-", "") else plainValue


        if (rawValue.isEmpty()) {
            "0원"
        } else {
            unit = ""
            when {
                // Nine or more digits. Trace for input "12345": value "123450000", uk = "1", man =
                // "2345", cheon = "0000". Because cheon is zero it is dropped, and the result is
                // withComma(1), then the suffix literal and a space, then withComma(2345).
                rawValue.length >= UK_COUNT -> {
                    // removeRange cuts off the last eight digits, so uk holds everything above
                    // them. toSafeLong turns an overlong part into 0 instead of throwing.
                    val uk = rawValue.removeRange(rawValue.length - 8, rawValue.length).toSafeLong()
                    val man = rawValue.substring(rawValue.length - 8, rawValue.length - 4).toSafeLong()
                    // replaceRange deletes everything before the last four characters, which
                    // leaves the lowest four digits.
                    val cheon = rawValue.replaceRange(0, rawValue.length - 4, "").toSafeLong()

                    // Zero parts are skipped. The uk part carries the suffix literal and a
                    // trailing space, while the other two parts are appended with no separator.
                    unit = (if (uk != 0L) "${withComma(uk)}억 " else "") + (if(man != 0L) "${withComma(man)}" else "") + (if(cheon != 0L) withComma(cheon) else "")

                    // The trim removes the trailing space left when man and cheon are both zero.
                    // Input "10000" becomes "100000000", which gives withComma(1) plus the suffix
                    // only.
                    unit = (if (!isMinus) unit else "-$unit").trim()
                }
                // Five to eight digits: everything above the lowest four goes to man, and the
                // lowest four go to cheon. Input "-5" becomes "-50000", which gives raw "50000",
                // man 5 and cheon 0, so the result is "-" followed by withComma(5).
                rawValue.length >= MANWON_COUNT -> {
                    val man = rawValue.removeRange(rawValue.length - 4, rawValue.length).toSafeLong()
                    val cheon = rawValue.replaceRange(0, rawValue.length - 4, "").toSafeLong()

                    unit = (if (man != 0L) "${withComma(man)}" else "") + (if (cheon != 0L) withComma(cheon) else "")

                    unit = (if (!isMinus) unit else "-$unit").trim()
                }
                // Fewer than five digits happens only when the scaled integer is short, for
                // example input "0", which becomes "00000" and then "0".
                rawValue.isNotEmpty() -> {
                    // unit was reset to empty, so this yields an optional minus sign followed by
                    // withComma of the digits.
                    unit = (if (!isMinus) unit else "-$unit") + withComma(rawValue.toSafeLong())
                }
            }
            unit
        }
    }
}

/**
 * Any parse failure gives 0: empty text, non-digits, a fraction such as "1.5", or a value beyond
 * the Long range.
 */
fun String.toSafeLong(): Long {
    return try {
        this.toLong()
    } catch (e: Exception) {
        0L
    }
}

fun String.toSafeDouble(): Double {
    return try {
        this.toDouble()
    } catch (e: Exception) {
        0.0
    }
}

/**
 * Sends an ACTION_SEND intent with the image URI as EXTRA_STREAM and a fixed text, shown through a
 * system chooser titled "Share".
 */
fun shareImageIntent(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "image/*"
    val text = "Hey please check this application "
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    intent.putExtra(Intent.EXTRA_TEXT, text)
    // NEW_TASK is set on the inner send intent; the chooser wrapping it is started from the given
    // context.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(Intent.createChooser(intent, "Share"))
}


/**
 * Tries the store app through the market scheme with this app's package name.
 */
fun openPlayStore(context: Context) {
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${context.packageName}")
            )
        )
    } catch (e: ActivityNotFoundException) {
        // Reached when no activity handles the market URI. It opens the web store page for the
        // same package, and this second start is not guarded.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
            )
        )
    }
}

/**
 * Opens a fixed support page in a viewer activity; the catch branch starts the same URI again.
 */
fun Activity.showSubscriptionPage() {
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://support.google.com/googleplay/answer/7018481?hl=ko")
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://support.google.com/googleplay/answer/7018481?hl=ko")
            )
        )
    }
}

/**
 * Creates an image entry named after the current time in the public Pictures collection.
 * FileNotFoundException from opening the stream propagates to the caller.
 */
@Throws(FileNotFoundException::class)
fun saveImage(context: Context) {
    // Millisecond timestamps make the display name unique only for calls made in different
    // milliseconds.
    val timestamp = System.currentTimeMillis()
    val displayName = "$timestamp.jpg"
    val stream: OutputStream?

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val contentResolver = context.contentResolver

        // From API 29, files go through MediaStore with a relative path instead of a direct file
        // path. Columns set here describe the row before any bytes are written.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }

        // insert may return null; the stream then stays null and nothing is opened.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        // openOutputStream writes into the new row; use closes the stream when the block ends.
        stream = uri?.let { contentResolver.openOutputStream(it) }
        stream?.use {
        }
    } else {
        // Below API 29 the public Pictures directory is written directly as a File, without going
        // through MediaStore.
        val imagesDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )

        val image = File(imagesDir, displayName)
        // FileOutputStream creates the file, or truncates an existing one, and throws
        // FileNotFoundException when it cannot be opened.
        stream = FileOutputStream(image)
        stream.use {
        }
        Uri.fromFile(image)
    }
}

    /**
     * Looks up an image row by display name and builds a content URI from the collection URI plus
     * that row's _ID.
     */
    fun getUriFromPath(displayName: String, context: Context): Uri {
        // This returns us content://media/external/images/media (or similar)
        val downloadUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        // MediaColumns.DISPLAY_NAME for modern API
        // MediaStore.Images.Media.DISPLAY_NAME for older APIs
        val cursor = context.contentResolver.query(
            downloadUri,
            arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE
            ), // Which columns to return
            "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?", // Which rows to return
            arrayOf(displayName), // Selection arguments
            null // Ordering
        )


        // Only the first row's _ID is kept. With LIKE, any % or _ in displayName acts as a
        // wildcard, so several rows can match and the first one wins.
        var id: Long? = null

        // takeIf skips rows when the cursor is empty, because moveToFirst returns false when there
        // is no row.
        cursor?.takeIf { it.moveToFirst() }?.apply {
            val columnName = getColumnIndex(MediaStore.MediaColumns._ID)
            id = getLong(columnName)

        }
        // The cursor is closed here whether or not a row was read. An exception thrown between
        // query and close would leave it open.
        cursor?.close()

        // If the cursor is null or finds no row, id stays null and the URI ends in "null".
        return Uri.parse("$downloadUri/$id")
}

/**
 * Reformats a timestamp string to month/day plus hour and minute, with literal characters after
 * the hour and the minute.
 */
@Throws(ParseException::class)
fun toDate(time: String): String {
    // Drops the first five and last six characters, for a shape like a "Mon, " day prefix and a "
    // +0900" zone suffix. Input shorter than eleven characters makes substring throw
    // StringIndexOutOfBoundsException.
    val t = time.substring(5, time.length - 6)

    // Locale.US makes the English month abbreviation parse on any device locale. A mismatch throws
    // ParseException.
    val sourceFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US)
    val date = sourceFormat.parse(t)
    // The zone suffix was cut off, so both parse and format use the device's default time zone.
    val targetFormat = SimpleDateFormat("MM/dd HH시 mm분", Locale.US)

    return targetFormat.format(date)
}

/**
 * Every lookup in this file reads this list in order, so find and firstOrNull return the earliest
 * matching pair. Names are split on single spaces, so an entry with three tokens contributes its
 * first token as a region and its last as the lower unit, and its middle token is dropped.
 */
private val totalCodeList = mutableListOf<Pair<String, Int>>(
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uac15\ub0a8\uad6c" to 11680,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uac15\ub3d9\uad6c" to 11740,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uac15\ubd81\uad6c" to 11305,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uac15\uc11c\uad6c" to 11500,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uad00\uc545\uad6c" to 11620,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uad11\uc9c4\uad6c" to 11215,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uad6c\ub85c\uad6c" to 11530,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uae08\ucc9c\uad6c" to 11545,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \ub178\uc6d0\uad6c" to 11350,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \ub3c4\ubd09\uad6c" to 11320,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \ub3d9\ub300\ubb38\uad6c" to 11230,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \ub3d9\uc791\uad6c" to 11590,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \ub9c8\ud3ec\uad6c" to 11440,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc11c\ub300\ubb38\uad6c" to 11410,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc11c\ucd08\uad6c" to 11650,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc131\ub3d9\uad6c" to 11200,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc131\ubd81\uad6c" to 11290,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc1a1\ud30c\uad6c" to 11710,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc591\ucc9c\uad6c" to 11470,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc601\ub4f1\ud3ec\uad6c" to 11560,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc6a9\uc0b0\uad6c" to 11170,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc740\ud3c9\uad6c" to 11380,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc885\ub85c\uad6c" to 11110,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc911\uad6c" to 11140,
        "\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc911\ub791\uad6c" to 11260,
        "\uac15\uc6d0\ub3c4 \uac15\ub989\uc2dc" to 42150,
        "\uac15\uc6d0\ub3c4 \uace0\uc131\uad70" to 42820,
        "\uac15\uc6d0\ub3c4 \ub3d9\ud574\uc2dc" to 42170,
        "\uac15\uc6d0\ub3c4 \uc0bc\ucc99\uc2dc" to 42230,
        "\uac15\uc6d0\ub3c4 \uc18d\ucd08\uc2dc" to 42210,
        "\uac15\uc6d0\ub3c4 \uc591\uad6c\uad70" to 42800,
        "\uac15\uc6d0\ub3c4 \uc591\uc591\uad70" to 42830,
        "\uac15\uc6d0\ub3c4 \uc601\uc6d4\uad70" to 42750,
        "\uac15\uc6d0\ub3c4 \uc6d0\uc8fc\uc2dc" to 42130,
        "\uac15\uc6d0\ub3c4 \uc778\uc81c\uad70" to 42810,
        "\uac15\uc6d0\ub3c4 \uc815\uc120\uad70" to 42770,
        "\uac15\uc6d0\ub3c4 \ucca0\uc6d0\uad70" to 42780,
        "\uac15\uc6d0\ub3c4 \ucd98\ucc9c\uc2dc" to 42110,
        "\uac15\uc6d0\ub3c4 \ud0dc\ubc31\uc2dc" to 42190,
        "\uac15\uc6d0\ub3c4 \ud3c9\ucc3d\uad70" to 42760,
        "\uac15\uc6d0\ub3c4 \ud64d\ucc9c\uad70" to 42720,
        "\uac15\uc6d0\ub3c4 \ud654\ucc9c\uad70" to 42790,
        "\uac15\uc6d0\ub3c4 \ud6a1\uc131\uad70" to 42730,
        "\uacbd\uae30\ub3c4 \uac00\ud3c9\uad70" to 41820,
        "\uacbd\uae30\ub3c4 \uace0\uc591\uc2dc" to 41280,
        "\uacbd\uae30\ub3c4 \uace0\uc591\uc2dc \ub355\uc591\uad6c" to 41281,
        "\uacbd\uae30\ub3c4 \uace0\uc591\uc2dc \uc77c\uc0b0\ub3d9\uad6c" to 41285,
        "\uacbd\uae30\ub3c4 \uace0\uc591\uc2dc \uc77c\uc0b0\uc11c\uad6c" to 41287,
        "\uacbd\uae30\ub3c4 \uacfc\ucc9c\uc2dc" to 41290,
        "\uacbd\uae30\ub3c4 \uad11\uba85\uc2dc" to 41210,
        "\uacbd\uae30\ub3c4 \uad11\uc8fc\uc2dc" to 41610,
        "\uacbd\uae30\ub3c4 \uad6c\ub9ac\uc2dc" to 41310,
        "\uacbd\uae30\ub3c4 \uad70\ud3ec\uc2dc" to 41410,
        "\uacbd\uae30\ub3c4 \uae40\ud3ec\uc2dc" to 41570,
        "\uacbd\uae30\ub3c4 \ub0a8\uc591\uc8fc\uc2dc" to 41360,
        "\uacbd\uae30\ub3c4 \ub3d9\ub450\ucc9c\uc2dc" to 41250,
        "\uacbd\uae30\ub3c4 \ubd80\ucc9c\uc2dc" to 41190,
        "\uacbd\uae30\ub3c4 \uc131\ub0a8\uc2dc" to 41130,
        "\uacbd\uae30\ub3c4 \uc131\ub0a8\uc2dc \ubd84\ub2f9\uad6c" to 41135,
        "\uacbd\uae30\ub3c4 \uc131\ub0a8\uc2dc \uc218\uc815\uad6c" to 41131,
        "\uacbd\uae30\ub3c4 \uc131\ub0a8\uc2dc \uc911\uc6d0\uad6c" to 41133,
        "\uacbd\uae30\ub3c4 \uc218\uc6d0\uc2dc" to 41110,
        "\uacbd\uae30\ub3c4 \uc218\uc6d0\uc2dc \uad8c\uc120\uad6c" to 41113,
        "\uacbd\uae30\ub3c4 \uc218\uc6d0\uc2dc \uc601\ud1b5\uad6c" to 41117,
        "\uacbd\uae30\ub3c4 \uc218\uc6d0\uc2dc \uc7a5\uc548\uad6c" to 41111,
        "\uacbd\uae30\ub3c4 \uc218\uc6d0\uc2dc \ud314\ub2ec\uad6c" to 41115,
        "\uacbd\uae30\ub3c4 \uc2dc\ud765\uc2dc" to 41390,
        "\uacbd\uae30\ub3c4 \uc548\uc0b0\uc2dc" to 41270,
        "\uacbd\uae30\ub3c4 \uc548\uc0b0\uc2dc \ub2e8\uc6d0\uad6c" to 41273,
        "\uacbd\uae30\ub3c4 \uc548\uc0b0\uc2dc \uc0c1\ub85d\uad6c" to 41271,
        "\uacbd\uae30\ub3c4 \uc548\uc131\uc2dc" to 41550,
        "\uacbd\uae30\ub3c4 \uc548\uc591\uc2dc" to 41170,
        "\uacbd\uae30\ub3c4 \uc548\uc591\uc2dc \ub3d9\uc548\uad6c" to 41173,
        "\uacbd\uae30\ub3c4 \uc548\uc591\uc2dc \ub9cc\uc548\uad6c" to 41171,
        "\uacbd\uae30\ub3c4 \uc591\uc8fc\uc2dc" to 41630,
        "\uacbd\uae30\ub3c4 \uc591\ud3c9\uad70" to 41830,
        "\uacbd\uae30\ub3c4 \uc5ec\uc8fc\uc2dc" to 41670,
        "\uacbd\uae30\ub3c4 \uc5f0\ucc9c\uad70" to 41800,
        "\uacbd\uae30\ub3c4 \uc624\uc0b0\uc2dc" to 41370,
        "\uacbd\uae30\ub3c4 \uc6a9\uc778\uc2dc" to 41460,
        "\uacbd\uae30\ub3c4 \uc6a9\uc778\uc2dc \uae30\ud765\uad6c" to 41463,
        "\uacbd\uae30\ub3c4 \uc6a9\uc778\uc2dc \uc218\uc9c0\uad6c" to 41465,
        "\uacbd\uae30\ub3c4 \uc6a9\uc778\uc2dc \ucc98\uc778\uad6c" to 41461,
        "\uacbd\uae30\ub3c4 \uc758\uc655\uc2dc" to 41430,
        "\uacbd\uae30\ub3c4 \uc758\uc815\ubd80\uc2dc" to 41150,
        "\uacbd\uae30\ub3c4 \uc774\ucc9c\uc2dc" to 41500,
        "\uacbd\uae30\ub3c4 \ud30c\uc8fc\uc2dc" to 41480,
        "\uacbd\uae30\ub3c4 \ud3c9\ud0dd\uc2dc" to 41220,
        "\uacbd\uae30\ub3c4 \ud3ec\ucc9c\uc2dc" to 41650,
        "\uacbd\uae30\ub3c4 \ud558\ub0a8\uc2dc" to 41450,
        "\uacbd\uae30\ub3c4 \ud654\uc131\uc2dc" to 41590,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uac70\uc81c\uc2dc" to 48310,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uac70\ucc3d\uad70" to 48880,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uace0\uc131\uad70" to 48820,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uae40\ud574\uc2dc" to 48250,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ub0a8\ud574\uad70" to 48840,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ubc00\uc591\uc2dc" to 48270,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uc0ac\ucc9c\uc2dc" to 48240,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uc0b0\uccad\uad70" to 48860,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uc591\uc0b0\uc2dc" to 48330,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uc758\ub839\uad70" to 48720,
        "\uacbd\uc0c1\ub0a8\ub3c4 \uc9c4\uc8fc\uc2dc" to 48170,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ucc3d\ub155\uad70" to 48740,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ucc3d\uc6d0\uc2dc" to 48120,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ucc3d\uc6d0\uc2dc \ub9c8\uc0b0\ud569\ud3ec\uad6c" to 48125,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ucc3d\uc6d0\uc2dc \ub9c8\uc0b0\ud68c\uc6d0\uad6c" to 48127,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ucc3d\uc6d0\uc2dc \uc131\uc0b0\uad6c" to 48123,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ucc3d\uc6d0\uc2dc \uc758\ucc3d\uad6c" to 48121,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ucc3d\uc6d0\uc2dc \uc9c4\ud574\uad6c" to 48129,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ud1b5\uc601\uc2dc" to 48220,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ud558\ub3d9\uad70" to 48850,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ud568\uc548\uad6c" to 48730,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ud568\uc591\uad70" to 48870,
        "\uacbd\uc0c1\ub0a8\ub3c4 \ud569\ucc9c\uad70" to 48890,
        "\uacbd\uc0c1\ubd81\ub3c4 \uacbd\uc0b0\uc2dc" to 47290,
        "\uacbd\uc0c1\ubd81\ub3c4 \uacbd\uc8fc\uc2dc" to 47130,
        "\uacbd\uc0c1\ubd81\ub3c4 \uace0\ub839\uad70" to 47830,
        "\uacbd\uc0c1\ubd81\ub3c4 \uad6c\ubbf8\uc2dc" to 47190,
        "\uacbd\uc0c1\ubd81\ub3c4 \uad70\uc704\uad70" to 47720,
        "\uacbd\uc0c1\ubd81\ub3c4 \uae40\ucc9c\uc2dc" to 47150,
        "\uacbd\uc0c1\ubd81\ub3c4 \ubb38\uacbd\uc2dc" to 47280,
        "\uacbd\uc0c1\ubd81\ub3c4 \ubd09\ud654\uad70" to 47920,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc0c1\uc8fc\uc2dc" to 47250,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc131\uc8fc\uad70" to 47840,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc548\ub3d9\uc2dc" to 47170,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc601\ub355\uad70" to 47770,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc601\uc591\uad70" to 47760,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc601\uc8fc\uc2dc" to 47210,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc601\ucc9c\uc2dc" to 47230,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc608\ucc9c\uad70" to 47900,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc6b8\ub989\uad70" to 47940,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc6b8\uc9c4\uad70" to 47930,
        "\uacbd\uc0c1\ubd81\ub3c4 \uc758\uc131\uad70" to 47730,
        "\uacbd\uc0c1\ubd81\ub3c4 \uccad\ub3c4\uad70" to 47820,
        "\uacbd\uc0c1\ubd81\ub3c4 \uccad\uc1a1\uad70" to 47750,
        "\uacbd\uc0c1\ubd81\ub3c4 \uce60\uace1\uad70" to 47850,
        "\uacbd\uc0c1\ubd81\ub3c4 \ud3ec\ud56d\uc2dc" to 47110,
        "\uacbd\uc0c1\ubd81\ub3c4 \ud3ec\ud56d\uc2dc \ub0a8\uad6c" to 47111,
        "\uacbd\uc0c1\ubd81\ub3c4 \ud3ec\ud56d\uc2dc \ubd81\uad6c" to 47113,
        "\uad11\uc8fc\uad11\uc5ed\uc2dc \uad11\uc0b0\uad6c" to 29200,
        "\uad11\uc8fc\uad11\uc5ed\uc2dc \ub0a8\uad6c" to 29155,
        "\uad11\uc8fc\uad11\uc5ed\uc2dc \ub3d9\uad6c" to 29110,
        "\uad11\uc8fc\uad11\uc5ed\uc2dc \ubd81\uad6c" to 29170,
        "\uad11\uc8fc\uad11\uc5ed\uc2dc \uc11c\uad6c" to 29140,
        "\ub300\uad6c\uad11\uc5ed\uc2dc \ub0a8\uad6c" to 27200,
        "\ub300\uad6c\uad11\uc5ed\uc2dc \ub2ec\uc11c\uad6c" to 27290,
        "\ub300\uad6c\uad11\uc5ed\uc2dc \ub2ec\uc131\uad70" to 27710,
        "\ub300\uad6c\uad11\uc5ed\uc2dc \ub3d9\uad6c" to 27140,
        "\ub300\uad6c\uad11\uc5ed\uc2dc \ubd81\uad6c" to 27230,
        "\ub300\uad6c\uad11\uc5ed\uc2dc \uc11c\uad6c" to 27170,
        "\ub300\uad6c\uad11\uc5ed\uc2dc \uc218\uc131\uad6c" to 27260,
        "\ub300\uad6c\uad11\uc5ed\uc2dc \uc911\uad6c" to 27110,
        "\ub300\uc804\uad11\uc5ed\uc2dc \ub300\ub355\uad6c" to 30230,
        "\ub300\uc804\uad11\uc5ed\uc2dc \ub3d9\uad6c" to 30110,
        "\ub300\uc804\uad11\uc5ed\uc2dc \uc11c\uad6c" to 30170,
        "\ub300\uc804\uad11\uc5ed\uc2dc \uc720\uc131\uad6c" to 30200,
        "\ub300\uc804\uad11\uc5ed\uc2dc \uc911\uad6c" to 30140,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uac15\uc11c\uad6c" to 26440,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uae08\uc815\uad6c" to 26410,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uae30\uc7a5\uad70" to 26710,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \ub0a8\uad6c" to 26290,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \ub3d9\uad6c" to 26170,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \ub3d9\ub798\uad6c" to 26260,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \ubd80\uc0b0\uc9c4\uad6c" to 26230,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \ubd81\uad6c" to 26320,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uc0ac\uc0c1\uad6c" to 26530,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uc0ac\ud558\uad6c" to 26380,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uc11c\uad6c" to 26140,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uc218\uc601\uad6c" to 26500,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uc5f0\uc81c\uad6c" to 26470,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uc601\ub3c4\uad6c" to 26200,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \uc911\uad6c" to 26110,
        "\ubd80\uc0b0\uad11\uc5ed\uc2dc \ud574\uc6b4\ub300\uad6c" to 26350,
        "\uc6b8\uc0b0\uad11\uc5ed\uc2dc \ub0a8\uad6c" to 31140,
        "\uc6b8\uc0b0\uad11\uc5ed\uc2dc \ub3d9\uad6c" to 31170,
        "\uc6b8\uc0b0\uad11\uc5ed\uc2dc \ubd81\uad6c" to 31200,
        "\uc6b8\uc0b0\uad11\uc5ed\uc2dc \uc6b8\uc8fc\uad70" to 31710,
        "\uc6b8\uc0b0\uad11\uc5ed\uc2dc \uc911\uad6c" to 31110,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \uac15\ud654\uad70" to 28710,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \uacc4\uc591\uad6c" to 28245,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \ub0a8\ub3d9\uad6c" to 28200,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \ub3d9\uad6c" to 28140,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \ubbf8\ucd94\ud640\uad6c" to 28177,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \ubd80\ud3c9\uad6c" to 28237,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \uc11c\uad6c" to 28260,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \uc5f0\uc218\uad6c" to 28185,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \uc639\uc9c4\uad70" to 28720,
        "\uc778\ucc9c\uad11\uc5ed\uc2dc \uc911\uad6c" to 28110,
        "\uc804\ub77c\ub0a8\ub3c4 \uac15\uc9c4\uad70" to 46810,
        "\uc804\ub77c\ub0a8\ub3c4 \uace0\ud765\uad70" to 46770,
        "\uc804\ub77c\ub0a8\ub3c4 \uace1\uc131\uad70" to 46720,
        "\uc804\ub77c\ub0a8\ub3c4 \uad11\uc591\uc2dc" to 46230,
        "\uc804\ub77c\ub0a8\ub3c4 \uad6c\ub840\uad70" to 46730,
        "\uc804\ub77c\ub0a8\ub3c4 \ub098\uc8fc\uc2dc" to 46170,
        "\uc804\ub77c\ub0a8\ub3c4 \ub2f4\uc591\uad70" to 46710,
        "\uc804\ub77c\ub0a8\ub3c4 \ubaa9\ud3ec\uc2dc" to 46110,
        "\uc804\ub77c\ub0a8\ub3c4 \ubb34\uc548\uad70" to 46840,
        "\uc804\ub77c\ub0a8\ub3c4 \ubcf4\uc131\uad70" to 46780,
        "\uc804\ub77c\ub0a8\ub3c4 \uc21c\ucc9c\uc2dc" to 46150,
        "\uc804\ub77c\ub0a8\ub3c4 \uc2e0\uc548\uad70" to 46910,
        "\uc804\ub77c\ub0a8\ub3c4 \uc5ec\uc218\uc2dc" to 46130,
        "\uc804\ub77c\ub0a8\ub3c4 \uc601\uad11\uad70" to 46870,
        "\uc804\ub77c\ub0a8\ub3c4 \uc601\uc554\uad70" to 46830,
        "\uc804\ub77c\ub0a8\ub3c4 \uc644\ub3c4\uad70" to 46890,
        "\uc804\ub77c\ub0a8\ub3c4 \uc7a5\uc131\uad70" to 46880,
        "\uc804\ub77c\ub0a8\ub3c4 \uc7a5\ud765\uad70" to 46800,
        "\uc804\ub77c\ub0a8\ub3c4 \uc9c4\ub3c4\uad70" to 46900,
        "\uc804\ub77c\ub0a8\ub3c4 \ud568\ud3c9\uad70" to 46860,
        "\uc804\ub77c\ub0a8\ub3c4 \ud574\ub0a8\uad70" to 46820,
        "\uc804\ub77c\ub0a8\ub3c4 \ud654\uc21c\uad70" to 46790,
        "\uc804\ub77c\ubd81\ub3c4 \uace0\ucc3d\uad70" to 45790,
        "\uc804\ub77c\ubd81\ub3c4 \uad70\uc0b0\uc2dc" to 45130,
        "\uc804\ub77c\ubd81\ub3c4 \uae40\uc81c\uc2dc" to 45210,
        "\uc804\ub77c\ubd81\ub3c4 \ub0a8\uc6d0\uc2dc" to 45190,
        "\uc804\ub77c\ubd81\ub3c4 \ubb34\uc8fc\uad70" to 45730,
        "\uc804\ub77c\ubd81\ub3c4 \ubd80\uc548\uad70" to 45800,
        "\uc804\ub77c\ubd81\ub3c4 \uc21c\ucc3d\uad70" to 45770,
        "\uc804\ub77c\ubd81\ub3c4 \uc644\uc8fc\uad70" to 45710,
        "\uc804\ub77c\ubd81\ub3c4 \uc775\uc0b0\uc2dc" to 45140,
        "\uc804\ub77c\ubd81\ub3c4 \uc784\uc2e4\uad70" to 45750,
        "\uc804\ub77c\ubd81\ub3c4 \uc7a5\uc218\uad70" to 45740,
        "\uc804\ub77c\ubd81\ub3c4 \uc804\uc8fc\uc2dc" to 45110,
        "\uc804\ub77c\ubd81\ub3c4 \uc804\uc8fc\uc2dc \ub355\uc9c4\uad6c" to 45113,
        "\uc804\ub77c\ubd81\ub3c4 \uc804\uc8fc\uc2dc \uc644\uc0b0\uad6c" to 45111,
        "\uc804\ub77c\ubd81\ub3c4 \uc815\uc74d\uc2dc" to 45180,
        "\uc804\ub77c\ubd81\ub3c4 \uc9c4\uc548\uad70" to 45720,
        "\uc81c\uc8fc\ud2b9\ubcc4\uc790\uce58\ub3c4 \uc11c\uadc0\ud3ec\uc2dc" to 50130,
        "\uc81c\uc8fc\ud2b9\ubcc4\uc790\uce58\ub3c4 \uc81c\uc8fc\uc2dc" to 50110,
        "\ucda9\uccad\ubd81\ub3c4 \uad34\uc0b0\uad70" to 43760,
        "\ucda9\uccad\ubd81\ub3c4 \ub2e8\uc591\uad70" to 43800,
        "\ucda9\uccad\ubd81\ub3c4 \ubcf4\uc740\uad70" to 43720,
        "\ucda9\uccad\ubd81\ub3c4 \uc601\ub3d9\uad70" to 43740,
        "\ucda9\uccad\ubd81\ub3c4 \uc625\ucc9c\uad70" to 43730,
        "\ucda9\uccad\ubd81\ub3c4 \uc74c\uc131\uad70" to 43770,
        "\ucda9\uccad\ubd81\ub3c4 \uc81c\ucc9c\uc2dc" to 43150,
        "\ucda9\uccad\ubd81\ub3c4 \uc99d\ud3c9\uad70" to 43745,
        "\ucda9\uccad\ubd81\ub3c4 \uc9c4\ucc9c\uad70" to 43750,
        "\ucda9\uccad\ubd81\ub3c4 \uccad\uc8fc\uc2dc" to 43110,
        "\ucda9\uccad\ubd81\ub3c4 \uccad\uc8fc\uc2dc \uc0c1\ub2f9\uad6c" to 43111,
        "\ucda9\uccad\ubd81\ub3c4 \uccad\uc8fc\uc2dc \uc11c\uc6d0\uad6c" to 43112,
        "\ucda9\uccad\ubd81\ub3c4 \uccad\uc8fc\uc2dc \uccad\uc6d0\uad6c" to 43114,
        "\ucda9\uccad\ubd81\ub3c4 \uccad\uc8fc\uc2dc \ud765\ub355\uad6c" to 43113,
        "\ucda9\uccad\ubd81\ub3c4 \ucda9\uc8fc\uc2dc" to 43130,
        "\ucda9\uccad\ub0a8\ub3c4 \uacc4\ub8e1\uc2dc" to 44250,
        "\ucda9\uccad\ub0a8\ub3c4 \uacf5\uc8fc\uc2dc" to 44150,
        "\ucda9\uccad\ub0a8\ub3c4 \uae08\uc0b0\uad70" to 44710,
        "\ucda9\uccad\ub0a8\ub3c4 \ub17c\uc0b0\uc2dc" to 44230,
        "\ucda9\uccad\ub0a8\ub3c4 \ub2f9\uc9c4\uc2dc" to 44270,
        "\ucda9\uccad\ub0a8\ub3c4 \ubcf4\ub839\uc2dc" to 44180,
        "\ucda9\uccad\ub0a8\ub3c4 \ubd80\uc5ec\uad70" to 44760,
        "\ucda9\uccad\ub0a8\ub3c4 \uc11c\uc0b0\uc2dc" to 44210,
        "\ucda9\uccad\ub0a8\ub3c4 \uc11c\ucc9c\uad70" to 44770,
        "\ucda9\uccad\ub0a8\ub3c4 \uc544\uc0b0\uc2dc" to 44200,
        "\ucda9\uccad\ub0a8\ub3c4 \uc608\uc0b0\uad70" to 44810,
        "\ucda9\uccad\ub0a8\ub3c4 \ucc9c\uc548\uc2dc" to 44130,
        "\ucda9\uccad\ub0a8\ub3c4 \ucc9c\uc548\uc2dc \ub3d9\ub0a8\uad6c" to 44131,
        "\ucda9\uccad\ub0a8\ub3c4 \ucc9c\uc548\uc2dc \uc11c\ubd81\uad6c" to 44133,
        "\ucda9\uccad\ub0a8\ub3c4 \uccad\uc591\uad70" to 44790,
        "\ucda9\uccad\ub0a8\ub3c4 \ud0dc\uc548\uad70" to 44825,
        "\ucda9\uccad\ub0a8\ub3c4 \ud64d\uc131\uad70" to 44800,
        "\uc138\uc885\ud2b9\ubcc4\uc790\uce58\uc2dc \uc138\uc885\ud2b9\ubcc4\uc790\uce58\uc2dc" to 36110
)

/**
 * Rebuilt from the table on every call. distinct keeps first-occurrence order, so regions appear
 * in table order.
 */
fun totalSiDoList() : List<String> {
    return totalCodeList.map { it.first.split(" ")[0].trim() }.distinct()
}

/**
 * Exact match against the first tokens; a partial or padded name is rejected.
 */
fun isInSiDo(sido: String): Boolean {
    return sido in totalSiDoList()
}

/**
 * Exact match against the last tokens, so a middle token of a three-part name is not found.
 */
fun isInSiGunGu(siGunGu: String): Boolean {
    return siGunGu in totalSiGunGu()
}

/**
 * Substring match on the trimmed input; firstOrNull plus isNotEmpty amounts to "any element
 * contains it". An empty or blank input contains-matches every element and returns true.
 */
fun isContainSiDo(sido: String): Boolean {
    return totalSiDoList().firstOrNull { it.contains(sido.trim()) }?.isNotEmpty() ?: false
}

/**
 * Same rule as isContainSiDo, applied to the last tokens.
 */
fun isContainSiGunGu(siGunGu: String): Boolean {
    return totalSiGunGu().firstOrNull { it.contains(siGunGu.trim()) }?.isNotEmpty() ?: false
}

/**
 * target is not trimmed here, unlike the isContain functions. Region matches come first, then unit
 * matches. distinct merges a name that is both a first and a last token, as in the final table
 * entry.
 */
fun getContainsAllSidoSigungu(target: String): List<String> {
    val sidoList = totalSiDoList().filter { it.contains(target) }
    val sigunguList = totalSiGunGu().filter { it.contains(target) }
    return (sidoList + sigunguList)
        .distinct()
}

/**
 * startsWith is applied to the whole name, so a partial prefix matches every region that begins
 * with it. An empty sido returns all last tokens.
 */
fun findSiGunGuFromSiDo(sido: String) : List<String> {
    return totalCodeList
        .filter { it.first.startsWith(sido) }
        .map {
            // The last token is not trimmed here, while totalSiGunGu trims it.
            it.first.split(" ")
              .run { this.last() }
        }
        .distinct()
}

/**
 * A last token that occurs under several first tokens appears only once, so it loses its region.
 */
fun totalSiGunGu() : List<String> {
    return totalCodeList.map { it.first.split(" ").run { this.last() }.trim() }.distinct()
}

/**
 * Returns the table instance itself, typed as a read-only List.
 */
fun getTotalCodeList(): List<Pair<String, Int>> = totalCodeList

/**
 * Always succeeds, unlike the String version. Values above 2^53 in magnitude lose precision.
 */
fun Long.toSafeDouble(): Double = this.toDouble()
