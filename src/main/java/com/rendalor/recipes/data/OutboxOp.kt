/*
 * Room row for one queued operation, described by method, path and optional body, with a label and
 * retry bookkeeping.
 */
package com.rendalor.recipes.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * seq starts at 0 so Room assigns it on insert, which sets queue order.
 */
@Entity(tableName = "outbox")
data class OutboxOp(
    @PrimaryKey(autoGenerate = true) val seq: Long = 0,
    val opId: String,
    val method: String,
    val path: String,
    val body: String?,
    val label: String,
    val createdAt: Long = System.currentTimeMillis(),
    val attempts: Int = 0,
    val lastError: String? = null,
    val failed: Boolean = false,
)
