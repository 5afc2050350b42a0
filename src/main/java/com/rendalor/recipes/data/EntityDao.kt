/*
 * Room DAO storing JSON rows keyed by entity name and id, plus a separate key-value table; observe
 * streams one entity's rows, and every other call is a one-shot suspend read or write.
 */
package com.rendalor.recipes.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface EntityDao {
    @Query("SELECT * FROM entities WHERE entity = :entity")
    fun observe(entity: String): Flow<List<EntityRow>>

    @Query("SELECT * FROM entities WHERE entity = :entity AND id = :id")
    suspend fun get(entity: String, id: String): EntityRow?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(rows: List<EntityRow>)

    @Transaction
    suspend fun replaceAll(rows: List<EntityRow>) {
        // clear empties the whole entities table across all entity names, so only the given rows
        // remain afterwards; the kv table is untouched, and the transaction keeps readers from
        // seeing the empty state in between.
        clear()
        upsert(rows)
    }

    @Query("DELETE FROM entities WHERE entity = :entity AND id = :id")
    suspend fun delete(entity: String, id: String)

    @Query("DELETE FROM entities")
    suspend fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setKv(kv: Kv)

    @Query("SELECT * FROM kv WHERE `key` = :key")
    suspend fun kv(key: String): Kv?

    @Query("DELETE FROM kv")
    suspend fun clearKv()
}
