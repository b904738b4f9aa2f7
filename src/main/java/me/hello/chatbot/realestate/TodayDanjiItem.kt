/*
 * Describes one row of the Room table realestate, keyed by a UUID string. Only id and updateDate
 * carry @Expose, so a Gson instance set to honor that annotation writes just those two fields.
 */
package me.hello.chatbot.realestate

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import java.util.UUID

@Entity(tableName = "realestate")
data class TodayDanjiItem(
        @Expose
        @PrimaryKey @ColumnInfo(name = "realestateid")
        val id: String = UUID.randomUUID().toString(),
        val danjiInfo: String = "",
        val areaAndType: String = "",
        val todayAmount: String = "",
        val amountMaxInfo: String = "",
        @ColumnInfo(name = "roadDt") var road_dt: String = "",
        var locationXy:String = "",
        @Expose
        var updateDate: String = ""
        )
{
    override fun toString(): String {
        // Leaves out id and updateDate, so unequal items can print alike.
        return "TodayDanjiItem(danjiInfo='$danjiInfo', areaAndType='$areaAndType', todayAmount='$todayAmount', amountMaxInfo='$amountMaxInfo', road_dt='$road_dt', locationXy='$locationXy')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TodayDanjiItem) return false

        if (id != other.id) return false
        if (danjiInfo != other.danjiInfo) return false
        if (areaAndType != other.areaAndType) return false
        if (todayAmount != other.todayAmount) return false
        if (amountMaxInfo != other.amountMaxInfo) return false
        if (road_dt != other.road_dt) return false
        if(locationXy != other.locationXy) return false
        if (updateDate != other.updateDate) return false

        return true
    }

    /**
     * Mixes the same eight fields as equals with multiplier 31, keeping equal items' hashes equal.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + danjiInfo.hashCode()
        result = 31 * result + areaAndType.hashCode()
        result = 31 * result + todayAmount.hashCode()
        result = 31 * result + amountMaxInfo.hashCode()
        result = 31 * result + road_dt.hashCode()
        result = 31 * result + locationXy.hashCode()
        result = 31 * result + updateDate.hashCode()
        return result
    }
}
