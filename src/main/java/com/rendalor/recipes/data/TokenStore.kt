package com.rendalor.recipes.data

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The session's tokens, kept in private preferences across restarts.
 * The tokens are read from network threads, so they are volatile.
 */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences("tokens", Context.MODE_PRIVATE)

    @Volatile var access: String? = prefs.getString("access", null)
        private set
    @Volatile var refresh: String? = prefs.getString("refresh", null)
        private set

    private val _signedIn = MutableStateFlow(refresh != null)
    val signedIn: StateFlow<Boolean> = _signedIn

    /** [user], the signed-in user's id at sign-in and null on a token refresh, is not kept: nothing reads it. */
    fun save(access: String, refresh: String, user: String?) {
        prefs.edit {
            putString("access", access)
            putString("refresh", refresh)
        }
        this.access = access
        this.refresh = refresh
        _signedIn.value = true
    }

    fun clear() {
        prefs.edit { clear() }
        access = null
        refresh = null
        _signedIn.value = false
    }
}
