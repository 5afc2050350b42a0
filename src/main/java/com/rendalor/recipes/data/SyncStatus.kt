package com.rendalor.recipes.data

/** Where the sync with the server stands. */
enum class SyncStatus { Idle, Syncing, Offline }
