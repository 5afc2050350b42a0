package com.rendalor.recipes.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A small local setting, such as the signed-in user's id. */
@Entity(tableName = "kv")
data class Kv(@PrimaryKey val key: String, val value: String)
