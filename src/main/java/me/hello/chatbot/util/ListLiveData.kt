/*
 * Keeps one list object as this LiveData's value and changes it in place. After each change it
 * reassigns the same list, either with value on the main thread or with postValue from other
 * threads, so observers are notified even though the reference is unchanged.
 */
package me.hello.chatbot.util

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CopyOnWriteArrayList

class ListLiveData<T> : MutableLiveData<List<T>>() {
    init {
        // Thread-safe: the post methods change it off the main thread while readers walk it.
        value = CopyOnWriteArrayList()
    }

    fun add(item: T) {
        val arr = value as MutableList<T>
        arr.add(item)
        value = arr
    }

    fun postAdd(item: T) {
        val arr = value as MutableList<T>
        arr.add(item)
        postValue(arr)
    }

    fun addAll(list: List<T>) {
        val arr = value as MutableList<T>
        arr.addAll(list)
        value = arr
    }

    fun contains(item: T) = (value as MutableList<T>?)?.contains(item) ?: false

    /**
     * The silent clear lets observers get a single post that already holds the new contents.
     */
    fun postClearAndAddAll(list: List<T>) {
        clear(false)
        val arr = value as MutableList<T>
        arr.addAll(list)
        postValue(arr)
    }

    fun clear(notify: Boolean) {
        val arr = value as MutableList<T>
        arr.clear()
        // With notify false the list is emptied without any dispatch.
        if (notify) {
            value = arr
        }
    }

    fun remove(item: T) {
        val arr = value as MutableList<T>
        arr.remove(item)
        value = arr
    }

    fun notifyChange() {
        // Re-setting the same list makes LiveData dispatch it again after the list was changed
        // directly.
        value = value
    }
}
