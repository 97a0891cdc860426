/*
 * Keeps a Room table of extended objects with plain inserts, id and row listing, deletes split
 * into chunks of 999 ids, and per-object unconfirmed event counts whose table-wide sum is observed
 * through LiveData.
 */
package app.bravara

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended

@Dao
interface ObjDao {
    @Insert
    fun insertObjs(objs: List<ClientObjDataExtended>)

    @Query("select objid from clientobjdataextended")
    fun getObjIds(): List<Int>

    @Query("select * from clientobjdataextended")
    fun get(): List<ClientObjDataExtended>

    @Query("delete from clientobjdataextended where objid in (:objIds)")
    fun deleteObjsChunk(objIds: List<Int>)

    @Query("delete from clientobjdataextended")
    fun clear()

    @Query("select * from clientobjdataextended")
    fun load(): LiveData<List<ClientObjDataExtended>>

    @Transaction
    fun deleteObjs(objIds: List<Int>) {
        // For 1500 ids this runs deletes of 999 and 501 ids.
        objIds.chunked(999).forEach { deleteObjsChunk(it) }
    }

    @Transaction
    suspend fun updateUnconfirmedEventsCount(counts: HashMap<Int, Int>) {
        // Runs one update per map entry; a key with no matching objId updates no row.
        for(count in counts){
            setUnconfirmedCount(count.key, count.value)
        }
    }

    @Query("update clientobjdataextended set UnconfirmedEventsCount = :count where objId = :objId")
    suspend fun setUnconfirmedCount(objId: Int, count: Int): Int

    /**
     * SQL sum over zero rows yields NULL.
     */
    @Query("select sum(UnconfirmedEventsCount) from clientobjdataextended")
    fun loadUnconfirmedCount(): LiveData<Int>
}
