/*
 * Keeps a paged notification list in step with two filters, an app label and a time range, and
 * runs the label query and the deletes off the main thread. Setting either filter fires a
 * MediatorLiveData source. That source reads the other filter's current value, gets a fresh Pager
 * flow from updatePagedList, caches it in viewModelScope and forwards its pages into pagedData.
 * Until the first filter is set, pagedData emits nothing, because neither source has a value yet.
 */
package me.hello.chatbot.allmsg

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hello.chatbot.allmsg.data.NotiAppDatabase
import me.hello.chatbot.allmsg.data.NotificationInfoData
import me.hello.chatbot.billing.SingleLiveEvent

class MyViewModel(private val repository: NotiAppDatabase.AppDao) : ViewModel() {

    /**
     * Null until setAppLabelFilter runs; the range source then passes null on, which
     * updatePagedList reads as no app filter.
     */
    private val currentAppLabel = MutableLiveData<String>()
    /**
     * Holds the start and end time; while unset, both read as 0, which updatePagedList treats as
     * no time filter.
     */
    private val currentRangeTime = MutableLiveData<Pair<Long, Long>>()
    private val _pagedData = MediatorLiveData<PagingData<NotificationInfoData>>()
    val pagedData: LiveData<PagingData<NotificationInfoData>> = _pagedData
    // Each label list opens the filter dialog once: a view made again does not reopen it.
    var appLabelsLiveData = SingleLiveEvent<List<String>>()
    /**
     * The pager most recently built by either source; each observer compares itself against it so
     * that only the newest pager writes to pagedData.
     */
    private var currentPagedLiveData: LiveData<PagingData<NotificationInfoData>>? = null

    init {
        // Runs on the main thread each time the label is set, even to the same value, and pairs it
        // with the range last set.
        _pagedData.addSource(currentAppLabel) {
            val startTime = (currentRangeTime.value?.first ?: 0L)
            val endTime = (currentRangeTime.value?.second ?: 0L)
            Log.e("test", "?")
            val newPagedFlow = updatePagedList(it, startTime, endTime)
            // cachedIn keeps loaded pages in viewModelScope, so they survive view recreation and
            // are dropped when the ViewModel is cleared.
            val pagedLiveData = newPagedFlow.cachedIn(viewModelScope).asLiveData()
            currentPagedLiveData = pagedLiveData
            pagedLiveData.observeForever { pagingData ->
                Log.e("test", "pagedData : $pagingData")
                // A pager of an earlier filter still reloads when the log changes: only the newest one is shown.
                if (currentPagedLiveData === pagedLiveData) _pagedData.value = pagingData
            }
        }

        // Same steps as the label source, but the times come from the new pair; e.g.
        // setEndTimeFilter(1000, 5000) with label "All" picks getPagedListFilteredByEndTime(1000,
        // 5000).
        _pagedData.addSource(currentRangeTime) {
            val startTime = (it?.first ?: 0L)
            val endTime = (it?.second ?: 0L)
            Log.e("test", "????")
            val newPagedFlow = updatePagedList(currentAppLabel.value, startTime, endTime)
            val pagedLiveData = newPagedFlow.cachedIn(viewModelScope).asLiveData()
            currentPagedLiveData = pagedLiveData
            pagedLiveData.observeForever { pagingData ->
                Log.e("test", "pagedData : $pagingData")
                // A pager of an earlier filter still reloads when the log changes: only the newest one is shown.
                if (currentPagedLiveData === pagedLiveData) _pagedData.value = pagingData
            }
        }
    }

    /**
     * Each call builds a new Pager whose factory asks the DAO for a fresh PagingSource on every
     * refresh, loading 20 rows a page with no placeholders.
     */
    fun getPagedList(): Flow<PagingData<NotificationInfoData>> {
        val pagingConfig =
            PagingConfig(pageSize = 20, enablePlaceholders = false) // You can adjust the page size based on your needs
        return Pager(
            config = pagingConfig,
            pagingSourceFactory = { repository.getAllPaged() }
        ).flow
    }

    /**
     * The label is captured by the factory, so later refreshes of this pager keep the same filter.
     */
    fun getPagedListFilteredByAppLabel(appLabel: String): Flow<PagingData<NotificationInfoData>> {
        val pagingConfig =
            PagingConfig(pageSize = 20, enablePlaceholders = false) // You can adjust the page size based on your needs
        return Pager(
            config = pagingConfig,
            pagingSourceFactory = { repository.getAllPagedFilteredByAppLabel(appLabel) }
        ).flow
    }

    /**
     * Passes both the start and the end time to the DAO's time query.
     */
    fun getPagedListFilteredByEndTime(
        startTime: Long,
        endTime: Long
    ): Flow<PagingData<NotificationInfoData>> {
        val pagingConfig = PagingConfig(pageSize = 20, enablePlaceholders = false)
        return Pager(
            config = pagingConfig,
            pagingSourceFactory = { repository.getNotificationsWithTimes(startTime, endTime) }
        ).flow
    }


    /**
     * Combines both filters in one DAO query, with the same paging setup as the others.
     */
    fun getPagedListFilteredByAppLabelAndEndTime(
        appLabel: String,
        startTime: Long,
        endTime: Long
    ): Flow<PagingData<NotificationInfoData>> {
        val pagingConfig =
            PagingConfig(pageSize = 20, enablePlaceholders = false) // You can adjust the page size based on your needs
        return Pager(
            config = pagingConfig,
            pagingSourceFactory = {
                repository.getAllPagedFilteredByAppLabelAndTimes(
                    appLabel,
                    startTime,
                    endTime
                )
            }
        ).flow
    }

    /**
     * Queries the distinct labels on the IO dispatcher, then sets the event back on
     * viewModelScope's main dispatcher, so each call opens the dialog once.
     */
    fun getAppLabels() {
        viewModelScope.launch {
            val distinctAppLabel = withContext(Dispatchers.IO) {
                repository.getDistinctAppLabel()
            }
            Log.e("test", "distinctAppLabel : $distinctAppLabel")
            appLabelsLiveData.value = distinctAppLabel.toMutableList()
        }
    }

    /**
     * E.g. label "Mail" with end 0 takes getPagedListFilteredByAppLabel("Mail"); label "All" with
     * start 100 and end 900 takes getPagedListFilteredByEndTime(100, 900).
     */
    private fun updatePagedList(
        appLabel: String?,
        currentStartTime: Long,
        currentEndTime: Long
    ): Flow<PagingData<NotificationInfoData>> {
        Log.e("test", "appLabels : $appLabel, currentEndTime : $currentEndTime")
        // A null, empty or "All" label means no app filter, and an end time of 0 means no time
        // filter, so the start time is ignored whenever the end time is 0.
        return if (appLabel.isNullOrEmpty() || appLabel == "All") {
            if (currentEndTime == 0L) {
                Log.e("test", "11")
                getPagedList()
            } else {
                Log.e("test", "33")
                getPagedListFilteredByEndTime(currentStartTime, currentEndTime)
            }
        } else {
            if (currentEndTime == 0L) {
                Log.e("test", "22")
                getPagedListFilteredByAppLabel(appLabel)
            } else {
                Log.e("test", "44")
                getPagedListFilteredByAppLabelAndEndTime(appLabel, currentStartTime, currentEndTime)
            }

        }
    }

    /**
     * Uses setValue, so it must be called on the main thread; any call, even with an unchanged
     * pair, rebuilds the pager.
     */
    fun setEndTimeFilter(currentStartTime: Long, endTime: Long) {
        currentRangeTime.value = Pair(currentStartTime, endTime)
    }

    /**
     * Passing null, an empty string or "All" clears the app filter; like the range setter, it
     * needs the main thread.
     */
    fun setAppLabelFilter(appLabel: String?) {
        currentAppLabel.value = appLabel
    }

    /**
     * Fire-and-forget on the IO dispatcher; the caller gets no result back.
     */
    fun deleteAllNoties() {
        viewModelScope.launch(Dispatchers.IO) { repository.deleteAllNotifications() }
    }

    /**
     * Deletes one row by its id on the IO dispatcher without waiting for it.
     */
    fun deleteById(id: Int) {
        viewModelScope.launch(Dispatchers.IO) { repository.deleteById(id) }
    }


}
