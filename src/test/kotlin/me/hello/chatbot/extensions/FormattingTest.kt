/*
 * Checks the formatting and media helpers of this package. FormattingTest runs on the plain JUnit
 * runner, so the string helpers are exercised without the Android framework. MediaFilesTest uses
 * Robolectric and registers a ContentProvider of its own under the media store authority. The
 * lookup by file name therefore queries one known row, and the test can see whether every cursor
 * it handed out was closed.
 */
package me.hello.chatbot.extensions

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

class FormattingTest {
    @Test
    fun regionCodesAndAmountsReadAsShown() {
        assertEquals("서울특별시 강남구", "11680".changeCodeToAddr())
        // A code the table lacks reads as 기타.
        assertEquals("기타", "99999".changeCodeToAddr())
        // The last four digits stay as a comma-grouped remainder and the digits before them are
        // followed by 억: 12345 gives 1억 2,345, and 100000 gives 10억 with the zero remainder
        // dropped.
        assertEquals("1억 2,345", "12345".changeUnit())
        assertEquals("10억", "100000".changeUnit())
        // A negative amount comes back unchanged.
        assertEquals("-3", "-3".changeUnit())
        assertEquals("1,234,567", withComma(1234567L))
        // null formats as 0 rather than failing.
        assertEquals("0", withComma(null))
    }
}

@RunWith(RobolectricTestRunner::class)
class MediaFilesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A media store holding one image, a.jpg in row 42. */
    class Media : ContentProvider() {
        // Every cursor returned is kept so the test can check afterwards that each one was closed.
        val cursors = mutableListOf<Cursor>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val row = mapOf(MediaStore.MediaColumns._ID to 42L, MediaStore.MediaColumns.RELATIVE_PATH to "Pictures/",
                MediaStore.MediaColumns.DISPLAY_NAME to "a.jpg", MediaStore.MediaColumns.MIME_TYPE to "image/jpg")
            // The row is added only when the first selection argument is a.jpg, so any other name
            // yields an empty cursor; values follow the requested projection order, and a column
            // the row lacks is null.
            return MatrixCursor(projection).apply { if (args!![0] == "a.jpg") addRow(projection!!.map { row[it] }) }.also { cursors += it }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun savedImageIsFoundByItsRowIdAndAMissingOneReleasesTheQuery() {
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to Media.
        val media = Robolectric.buildContentProvider(Media::class.java).create(MediaStore.AUTHORITY).get()
        // The found id, 42, is appended to the external images content URI.
        assertEquals("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/42", getUriFromPath("a.jpg", app).toString())
        // The result of this lookup is ignored; what matters is that both cursors, the found one
        // and the empty one, end up closed.
        getUriFromPath("b.jpg", app)
        assertTrue(media.cursors.all { it.isClosed })
    }

    @Test
    fun filesGoIntoFoldersMadeForThemAndImageValuesDescribeTheImage() {
        assertNotNull(changeBitmapToFile(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)))
        assertTrue(File(createFile(3)).parentFile!!.isDirectory)

        val folder = File(app.filesDir, "pictures").apply { mkdirs() }
        // Five zero bytes, so the SIZE column must read 5.
        val image = File(folder, "a.jpg").apply { writeBytes(ByteArray(5)) }
        val values = getImageContent(folder, "a.jpg", app)
        assertEquals(5L, values.getAsLong(MediaStore.Images.ImageColumns.SIZE))
        assertEquals(image.absolutePath, values.getAsString(MediaStore.Images.ImageColumns.DATA))
    }
}
