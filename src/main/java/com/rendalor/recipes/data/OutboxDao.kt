/*
 * Room queries for a persistent queue of operations ordered by seq; next() gives the oldest row
 * not marked failed, and remove() or fail() then settles it.
 */
package com.rendalor.recipes.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OutboxDao {
    @Insert
    suspend fun add(op: OutboxOp): Long

    @Query("SELECT * FROM outbox WHERE failed = 0 ORDER BY seq ASC LIMIT 1")
    suspend fun next(): OutboxOp?

    @Query("SELECT * FROM outbox ORDER BY seq ASC")
    fun observe(): Flow<List<OutboxOp>>

    @Query("DELETE FROM outbox WHERE seq = :seq")
    suspend fun remove(seq: Long)

    /**
     * attempts rises on every call; with failed = false the error is stored but the row stays
     * first for next().
     */
    @Query("UPDATE outbox SET failed = :failed, lastError = :err, attempts = attempts + 1 WHERE seq = :seq")
    suspend fun fail(seq: Long, err: String, failed: Boolean)

    /**
     * Resets every row, not just failed ones, so attempt counts and errors clear queue-wide.
     */
    @Query("UPDATE outbox SET failed = 0, attempts = 0, lastError = NULL")
    suspend fun retryFailed()

    @Query("DELETE FROM outbox WHERE failed = 1")
    suspend fun dropFailed()

    @Query("DELETE FROM outbox")
    suspend fun clear()
}
