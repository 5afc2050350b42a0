/*
 * Room database over the EntityRow, OutboxOp and Kv tables, exposing two DAOs; build opens
 * recipes.db and, lacking a migration for a version change, recreates the tables, losing their
 * data.
 */
package com.rendalor.recipes.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [EntityRow::class, OutboxOp::class, Kv::class], version = 1, exportSchema = false)
abstract class AppDb : RoomDatabase() {
    abstract fun entities(): EntityDao
    abstract fun outbox(): OutboxDao

    companion object {
        fun build(context: Context): AppDb =
            Room.databaseBuilder(context, AppDb::class.java, "recipes.db")
                .fallbackToDestructiveMigration()
                .build()
    }
}
