/*
 * Holds one Room row per app with its enable flag; the methods change the flag in memory and pass
 * the row to the app DAO, the non-suspending ones on a new IO coroutine so callers don't wait.
 */
package me.hello.chatbot.allmsg.data

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Entity(tableName = "apps", indices = [Index(value = ["packageName"], unique = true)])
data class AppInformationData(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    val packageName: String,
    val label: String,
    var isEnabled: Boolean?,
) {
    /**
     * Throws when isEnabled is null; Room ignores this getter.
     */
    @get:Ignore val enabled: Boolean get() = isEnabled!!

    fun setEnabled(value: Boolean) {
        isEnabled = value
    }

    suspend fun updateDb(): AppInformationData {
        NotiAppDatabase.db.appDao.addOrUpdateApp(this)
        return this
    }

    /**
     * The flag changes at once, while the database write follows later and only when updateDb is
     * true.
     */
    fun setEnabled(enable: Boolean, updateDb: Boolean) {
        this.setEnabled(enable)

        CoroutineScope(Dispatchers.IO).launch {
            if (updateDb) NotiAppDatabase.db.appDao.updateAppEnable(this@AppInformationData)
        }
    }

    fun remove() {
        CoroutineScope(Dispatchers.IO).launch { NotiAppDatabase.db.appDao.removeApp(this@AppInformationData) }
    }
}
