/*
 * Keeps a Room store of posted notifications and of per-app entries, reached through the single
 * lazy instance in the companion object. The DAO has four LIMIT/OFFSET queries, all newest first,
 * and wraps each in a NotificationPagingSource for the Paging library. A paging source registers
 * an InvalidationTracker observer on the notifications table at its first load. A write to that
 * table invalidates the source, and invalidation removes the observer again. The paging source
 * always reads the tracker of the companion's db, whichever DAO instance created it.
 */
package me.hello.chatbot.allmsg.data

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.InvalidationTracker
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Update
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.hello.chatbot.OpenChatApp

/**
 * The log of every notification posted on the device and the per-app read-aloud switches.
 * Main-thread queries are allowed because AppList2Fragment.findOrAddApp is also called from the
 * settings screen's test button.
 */
@Database(entities = [NotificationInfoData::class, AppInformationData::class], version = 1, exportSchema = false)
abstract class NotiAppDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of this DAO.
     */
    abstract val appDao: AppDao

    /**
     * Every query returns its rows directly rather than as a flow or LiveData. Callers therefore
     * choose the thread, and the database allows the main thread.
     */
    @Dao
    abstract class AppDao {
        /**
         * Rows are skipped by offset, so a page reads the rows at positions offset to offset +
         * limit - 1 in time order.
         */
        @Query("SELECT * FROM notifications ORDER BY time DESC LIMIT :limit OFFSET :offset")
        abstract fun getAll(limit: Int, offset: Int): List<NotificationInfoData>

        @Query("SELECT * FROM notifications WHERE appLabel = :appLabel ORDER BY time DESC LIMIT :limit OFFSET :offset")
        abstract fun getAllByLabel(appLabel: String, limit: Int, offset: Int): List<NotificationInfoData>

        /**
         * BETWEEN includes both startTime and endTime.
         */
        @Query("SELECT * FROM notifications WHERE time BETWEEN :startTime AND :endTime ORDER BY time DESC LIMIT :limit OFFSET :offset")
        abstract fun getAllByTimes(startTime: Long, endTime: Long, limit: Int, offset: Int): List<NotificationInfoData>

        @Query("SELECT * FROM notifications WHERE appLabel = :appLabel AND time BETWEEN :startTime AND :endTime ORDER BY time DESC LIMIT :limit OFFSET :offset")
        abstract fun getAllByLabelAndTimes(appLabel: String, startTime: Long, endTime: Long, limit: Int, offset: Int): List<NotificationInfoData>

        /**
         * Each call builds a new source. The Paging library needs a fresh one after the old source
         * invalidates itself.
         */
        fun getAllPaged(): PagingSource<Int, NotificationInfoData> =
            NotificationPagingSource { limit, offset -> getAll(limit, offset) }

        fun getAllPagedFilteredByAppLabel(appLabel: String): PagingSource<Int, NotificationInfoData> =
            NotificationPagingSource { limit, offset -> getAllByLabel(appLabel, limit, offset) }

        fun getNotificationsWithTimes(startTime: Long, endTime: Long): PagingSource<Int, NotificationInfoData> =
            NotificationPagingSource { limit, offset -> getAllByTimes(startTime, endTime, limit, offset) }

        fun getAllPagedFilteredByAppLabelAndTimes(appLabel: String, startTime: Long, endTime: Long): PagingSource<Int, NotificationInfoData> =
            NotificationPagingSource { limit, offset -> getAllByLabelAndTimes(appLabel, startTime, endTime, limit, offset) }

        /**
         * Nulls are left out, and each label appears once in alphabetical order.
         */
        @Query("SELECT DISTINCT appLabel FROM notifications WHERE appLabel IS NOT NULL ORDER BY appLabel")
        abstract fun getDistinctAppLabel(): List<String>

        /**
         * This insert uses Room's default conflict strategy, which aborts and throws on a
         * duplicate key.
         */
        @Insert
        abstract fun insert(notification: NotificationInfoData)

        @Query("DELETE FROM notifications")
        abstract fun deleteAllNotifications()

        /**
         * An id that matches no row deletes nothing.
         */
        @Query("DELETE FROM notifications WHERE id = :id")
        abstract fun deleteById(id: Int)

        @Query("SELECT * FROM apps ORDER BY label")
        abstract fun getApps(): List<AppInformationData>

        /**
         * Returns null when no entry has this package name.
         */
        @Query("SELECT * FROM apps WHERE packageName = :packageName")
        abstract fun findApp(packageName: String): AppInformationData?

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        abstract fun addOrUpdateApp(app: AppInformationData)

        /**
         * Rows are matched by primary key, and an app that isn't stored changes nothing.
         */
        @Update
        abstract fun updateAppEnable(app: AppInformationData)

        @Delete
        abstract fun removeApp(app: AppInformationData)
    }

    /**
     * Pages a query newest first by LIMIT/OFFSET and asks for a reload when the log changes.
     */
    class NotificationPagingSource(
        private val query: (limit: Int, offset: Int) -> List<NotificationInfoData>,
    ) : PagingSource<Int, NotificationInfoData>() {
        /**
         * Watches only the "notifications" table. Any insert or delete there invalidates this
         * source.
         */
        private val observer = object : InvalidationTracker.Observer("notifications") {
            override fun onInvalidated(tables: Set<String>) = invalidate()
        }

        /**
         * Once this source is invalidated, its observer is removed, so dead sources are not kept
         * by the tracker.
         */
        init {
            registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
        }

        /**
         * A null refresh key makes every reload start again from offset 0.
         */
        override fun getRefreshKey(state: PagingState<Int, NotificationInfoData>): Int? = null

        /**
         * Loads run on the IO dispatcher. The key is the offset of the next row, and prevKey is
         * always null, so pages only append. With loadSize 30 and offset 0, 30 rows give next key
         * 30. Twelve rows give null, which ends the list.
         */
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, NotificationInfoData> =
            withContext(Dispatchers.IO) {
                // Only the first load has a null key, so the observer is added once per source.
                if (params.key == null) db.invalidationTracker.addObserver(observer)
                val offset = params.key ?: 0
                val rows = query(params.loadSize, offset)
                LoadResult.Page(rows, null, if (rows.size < params.loadSize) null else offset + rows.size)
            }
    }

    companion object {
        /**
         * Built on first access with the application context, so any caller shares one database
         * file.
         */
        val db: NotiAppDatabase by lazy {
            Room.databaseBuilder(OpenChatApp.appContext, NotiAppDatabase::class.java, "noti_app.db")
                .allowMainThreadQueries()
                .build()
        }
    }
}
