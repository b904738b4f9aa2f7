/*
 * Top-level helpers and extensions for an Android app: formatting numbers with thousands
 * separators, copying and sharing text, opening store pages and links, writing bitmaps and raw
 * resources to files, building MediaStore image values, showing and hiding the soft keyboard, and
 * linking a bottom navigation bar to a NavController. Besides withComma, which delegates to
 * convertWonToComma, and Number.decimalFormat, which uses the top-level dec formatter, the
 * functions do not depend on one another. Many catch exceptions and fall back to null, 0, false, a
 * toast or nothing instead of throwing.
 */
package me.hello.chatbot.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.navigation.NavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.hello.chatbot.R
import me.hello.chatbot.util.SharedHelper
import okhttp3.internal.closeQuietly
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.net.URL
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Shared formatter that groups digits by three and has no fraction digits, so 1234567 formats as
 * "1,234,567"; grouping symbols come from the default locale.
 */
val dec = DecimalFormat("###,###")

/**
 * A null input becomes the text "null", which fails to parse and so formats as "0".
 */
fun withComma(input: Long?): String? = convertWonToComma(input.toString(), false)

/**
 * Returns null only for empty input; text that is not a number formats as zero. The US locale
 * keeps comma grouping on every device, so "1234567" with useWonString true gives "1,234,567원",
 * and "1234.5678" gives "1,234.568" because the default instance keeps up to three fraction
 * digits.
 */
fun convertWonToComma(amount: String, useWonString: Boolean): String? {
    return if (amount.isEmpty()) {
        null
    } else {
        val number = try {
            BigDecimal(amount)
        } catch (e: NumberFormatException) {
            BigDecimal("0")
        }

        val formatter = NumberFormat.getInstance(Locale.US)

        if (useWonString) {
            formatter.format(number) + "원"
        } else {
            formatter.format(number)
        }
    }
}

/**
 * The toast appears only when a non-empty message is passed; any exception while copying shows a
 * fixed failure toast instead.
 */
fun copyText(context: Context, text: String, label: String = "", toast: String = "") {
    try {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)

        clipboard.setPrimaryClip(clip)

        if (toast.isNotEmpty()) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Fail to copy to clipboard", Toast.LENGTH_SHORT).show()
    }
}

/**
 * The market: scheme is tried first; if no activity can handle it, the same package is opened
 * through its web store address.
 */
fun goToPlayStore(context: Context, appPackageName: String) {
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName")
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
        )
    }
}

/**
 * Any failure, including values outside the Int range such as "3000000000", yields 0.
 */
fun String.toSafeInt(): Int {
    return try {
        toInt()
    } catch (e: Exception) {
        0
    }
}

fun sendTextWithPackage(
    text: String,
    activity: Activity,
    appName: String,
    targetPackageName: String = "kakao"
) {
    val share = Intent(Intent.ACTION_SEND)
    share.type = "text/plain"
    share.putExtra(
        Intent.EXTRA_TEXT, text
    )

    val chooser = Intent.createChooser(share, appName)

    // Lists the installed activities that can receive the plain-text send intent.
    val resInfo = activity.packageManager.queryIntentActivities(share, 0)

    val chooserIntent = ArrayList<Intent>()

    // Each activity whose package name contains targetPackageName as a substring sets that package
    // on share, so with several matches the last one listed is the one kept.
    for (element in resInfo) {
        val packageName = element.activityInfo.packageName
        if (packageName.contains(targetPackageName)) {
            share.setPackage(packageName)
        }
    }

    val extraInitialIntents = chooserIntent.toArray()

    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraInitialIntents)

    activity.startActivity(chooser)
}

/**
 * Copies a raw resource into a cache file with a fixed name, so each call overwrites the previous
 * copy; returns the file, or null on any error.
 */
fun getFileFromDrawable(context: Context, resourceId: Int) = try {
    val fileOut = File(context.cacheDir, "temp")
    val input = context.resources.openRawResource(resourceId)

    val output = FileOutputStream(fileOut)
    val buffer = ByteArray(1024)
    var size: Int
    // read returns -1 at end of stream, which the greater-than-zero check uses to stop the loop.
    while (input.read(buffer).also { size = it } > 0) {
        output.write(buffer, 0, size)
    }
    output.close()
    input.close()

    fileOut
} catch (e: Exception) {
    null
}

fun save(context: Context, bmImg: Bitmap, directory: String, imageName: String?): String {
    val cachePath = context.cacheDir

    // The name and directory are joined without a separator, so directory needs its own leading
    // slash to become a subfolder.
    val appDir = File(cachePath, context.getString(R.string.appname) + directory)

    if (!appDir.exists()) {
        appDir.mkdirs()
    }

    // Without a name, the current time in milliseconds plus "_test" is used, and ".png" is
    // appended below.
    val filename = imageName ?: "${System.currentTimeMillis()}_test"

    val file = File(appDir.absolutePath + "/" + filename + ".png")

    val fos = FileOutputStream(file)
    // Bitmap.compress ignores the quality value for PNG output.
    bmImg.compress(Bitmap.CompressFormat.PNG, 80, fos)
    fos.flush()
    fos.closeQuietly()

    return file.path
}

/**
 * getIdentifier returns 0 when no drawable has that name.
 */
fun getImageRes(imageName: String, context: Context): Int {
    return context.resources.getIdentifier(imageName, "drawable", context.packageName)
}

/**
 * Builds MediaStore columns describing an image inside parent; the bucket id is the hash code of
 * the lowercased full folder path and the bucket name is the lowercased folder name.
 */
fun getImageContent(parent: File, imageName: String?, context: Context): ContentValues {
    val values = ContentValues()
    values.put(MediaStore.Images.Media.TITLE, context.getString(R.string.app_name))
    values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName)
    values.put(MediaStore.Images.Media.DESCRIPTION, "openchat")
    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis())
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
    values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0)
    val bucketName = parent.toString().lowercase(Locale.getDefault())
    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, bucketName.hashCode())
    values.put(
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        parent.name.lowercase(Locale.getDefault())
    )
    values.put("isprivate", 1)
    val image = File(parent, imageName ?: "")
    // File.length returns 0 when the file does not exist.
    values.put(MediaStore.Images.ImageColumns.SIZE, image.length())
    values.put(MediaStore.Images.ImageColumns.DATA, image.absolutePath)
    return values
}


/**
 * Writes the bitmap as a full-quality JPEG named by the current milliseconds into a "test" folder
 * on external storage; returns null if any step throws.
 */
fun changeBitmapToFile(bitmap: Bitmap): File? {
    val stfile = String.format("%d", System.currentTimeMillis()) + ".jpg"
    val dirPath = Environment.getExternalStorageDirectory().absolutePath + "/test"

    val saveDir = File(dirPath)
    saveDir.mkdirs()

    val fileItem = File(saveDir, stfile)

    try {
        val fos = FileOutputStream(fileItem)

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)

        fos.flush()

        fos.close()

        return fileItem
    } catch (e: Exception) {
    }

    return null
}

/**
 * Writes the bitmap to "<name>.jpg" in the cache directory; an IOException is swallowed, so the
 * path is returned whether or not the write succeeded.
 */
fun saveBitmapToJpeg(bitmap: Bitmap, name: String, context: Context): String {
    val storage = context.cacheDir

    val fileName = "$name.jpg"

    val tempFile = File(storage, fileName)

    try {
        // createNewFile returns false for an existing file, and the stream below then overwrites
        // it.
        tempFile.createNewFile()
        val out = FileOutputStream(tempFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.close()
    } catch (e: IOException) {
    }

    return tempFile.path
}

fun isValidUrl(url: String?): Boolean {
    return try {
        URL(url).toURI()
        true
    } catch (exception: Exception) {
        false
    }
}

/**
 * Only ensures the folder exists and builds a path; no file is created, and i=3 gives
 * ".../Pictures/mi_3" with no extension.
 */
fun createFile(i: Int): String {
    val path = Environment.getExternalStorageDirectory().toString()
    val fp =
        File("$path/Android/data/me.hello.chatbot.util/files/Pictures/")
    if (!fp.exists()) {
        // mkdirs creates the missing parent folders too.
        fp.mkdirs()
    }
    return fp.absolutePath + "/mi_" + i
}

/**
 * Shallow copy into a new list, so later changes to the source list do not show in it, while
 * elements stay shared.
 */
fun <T> List<T>.copyOf(): List<T> {
    return mutableListOf<T>().apply {
        addAll(this@copyOf)
    }
}

fun <T> List<T>.mutableCopyOf(): MutableList<T> {
    return mutableListOf<T>().apply {
        addAll(this@mutableCopyOf)
    }
}

fun Number.decimalFormat(): String = dec.format(this)

/**
 * The app counts as free when no purchase token is stored.
 */
fun isFreeApp(): Boolean {
    return SharedHelper.getPurhcaseToken().isNullOrEmpty()
}

fun isAppInstalled(context: Context, packageName: String) = try {
    context.packageManager.getApplicationInfo(packageName, 0)
    true
} catch (exception: PackageManager.NameNotFoundException) {
    false
}

/**
 * Does nothing when editText is null.
 */
fun openKeyboard(activity: Activity, editText: EditText?) {
    editText?.let {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun hideKeyboard(activity: Activity, editText: EditText?) {
    editText?.let {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hiding uses the window token of the given field's window.
        imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

/**
 * Fails silently when no installed app can open the link.
 */
fun goToOutView(context: Context, url: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
    }
}

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

fun Int.toSafeLong(): Long = this.toLong()

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Shares the text followed by this app's store link.
 */
fun Context.clickTextShareWithLink(text: String) {
    val share = Intent(Intent.ACTION_SEND)
    share.type = "text/plain"
    share.putExtra(
        Intent.EXTRA_TEXT,
        text + "\n" + "https://play.google.com/store/apps/details?id=$packageName"
    )
    startActivity(Intent.createChooser(share, getString(R.string.app_name)))
}

/**
 * Each menu item opens the destination of the same id, and the item of the shown destination is
 * checked.
 */
fun BottomNavigationView.setUpWithNav(navController: NavController) {
    setOnItemSelectedListener { item ->
        navController.navigate(item.itemId)
        // Returning true lets the view show the tapped item as selected.
        true
    }
    // Destinations with no matching menu item give null from findItem, and the menu is then left
    // as it is.
    navController.addOnDestinationChangedListener { _, destination, _ ->
        menu.findItem(destination.id)?.isChecked = true
    }
}
