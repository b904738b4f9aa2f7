/*
 * Room type converters that store a string list as one JSON array column through Gson and read it
 * back; a null value passes through as null in both directions.
 */
package me.hello.chatbot.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataConverter {

    @TypeConverter
    fun listToString(list: List<String>?): String? {
        list ?: return null
        return Gson().toJson(list, object : TypeToken<List<String>>() {}.type)
    }

    @TypeConverter
    fun stringToList(strings: String?): List<String>? {
        strings ?: return null
        return Gson().fromJson(strings, object : TypeToken<List<String>>() {}.type)
    }
}
