/*
 * Holds one stored JSON payload per entity name and id pair; updatedAt defaults to the time the
 * row object is built.
 */
package com.rendalor.recipes.data

import androidx.room.Entity

@Entity(tableName = "entities", primaryKeys = ["entity", "id"])
data class EntityRow(
    val entity: String,
    val id: String,
    val json: String,
    val updatedAt: Long = System.currentTimeMillis()
)
