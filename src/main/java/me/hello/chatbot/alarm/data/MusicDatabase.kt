/*
 * Meant to build the sound catalogue, but getAllSounds returns a new, empty list on every call.
 */
package me.hello.chatbot.alarm.data

import android.content.ContentResolver
import android.content.Context

class MusicDatabase {
    suspend fun getAllSounds(context: Context): List<SnoozzSound> {
        val musicCatalog = java.util.ArrayList<SnoozzSound>()
        val resourcePath: String = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/"
        return musicCatalog
    }
}
