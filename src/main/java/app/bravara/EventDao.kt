/*
 * Stores and queries two Room tables of events: client events, listed newest first by EventTime,
 * and database events. save writes both lists in one transaction and replaces rows whose key
 * already exists. Bulk deletes split id lists into chunks of 900 to keep each statement under the
 * SQL bind-variable limit. deleteForOtherObjs and deleteOlderThan load the whole client table,
 * filter it in memory, then delete the matching rows by record id and by rule id.
 */
package app.bravara

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.joda.time.DateTime
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData
import pl.garbevio.m.comboclientmobile.model.DbEventData

@Dao
interface EventDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertClientEvents(events: List<ClientSimpleEventData>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDbEvents(events: List<DbEventData>)

    @Query("SELECT * FROM clientsimpleeventdata ORDER BY EventTime DESC")
    fun load(): LiveData<List<ClientSimpleEventData>>

    @Query("SELECT * FROM clientsimpleeventdata ORDER BY EventTime DESC")
    fun get(): List<ClientSimpleEventData>

    @Query("SELECT * FROM dbeventdata")
    fun loadDbEvents(): LiveData<List<DbEventData>>

    @Query("SELECT count(*) FROM clientsimpleeventdata")
    fun count(): Long

    /**
     * Both inserts share one transaction, so a failure in the second rolls back the first.
     */
    @Transaction
    suspend fun save(clientEvents: List<ClientSimpleEventData>, dbEvents: List<DbEventData>){
        insertClientEvents(clientEvents)
        insertDbEvents(dbEvents)
    }

    @Query("delete from clientsimpleeventdata where NewEventRecId in (:ids)")
    suspend fun deleteEventsChunk(ids: List<Long>)

    @Transaction
    suspend fun deleteEvents(ids: List<Long>) {
        // deletes in chunks to stay below the SQL variable limit
        val chunks = ids.chunked(900)
        // For 2000 ids this runs three deletes of 900, 900 and 200 ids.
        for (chunk in chunks) {
            deleteEventsChunk(chunk)
        }
    }

    @Query("DELETE FROM clientsimpleeventdata")
    fun clearClientEvents()

    @Query("DELETE FROM dbeventdata")
    fun clearDbEvents()

    @Transaction
    suspend fun deleteForOtherObjs(objIds: HashSet<Int>) {
        val events = get()
            .filter { it.ObjId !in objIds }
        deleteEvents(events.map { it.NewEventRecId })
        // Removes every client event carrying one of these rule ids, including events of objects
        // in objIds.
        deleteRules(events.map { it.RuleId })
    }

    @Query("delete from clientsimpleeventdata where ruleId in (:ids)")
    suspend fun deleteByRuleIds(ids: List<Int>)

    @Query("delete from clientsimpleeventdata where ruleId in (:ids)")
    suspend fun deleteRulesChunk(ids: List<Int>)

    @Transaction
    suspend fun deleteRules(ids: List<Int>) {
        val chunks = ids.chunked(900)
        for (chunk in chunks) {
            deleteRulesChunk(chunk)
        }
    }

    fun getLastChangeTime(): DateTime {
        // On an empty table this returns now minus 100 days; otherwise it returns the largest
        // LastChange.
        return if (get().isNotEmpty())
            get().maxOf { it.LastChange }
        else
            DateTime.now().minusDays(100)
    }

    @Transaction
    suspend fun deleteOlderThan(time: DateTime) {
        val events = get()
            .filter { it.StopTime?.isBefore(time) == true }
        deleteEvents(events.map { it.NewEventRecId })
        deleteRules(events.map { it.RuleId })
    }

    fun clearAll() {
        clearClientEvents()
        clearDbEvents()
    }

}
