/*
 * Holds one chat message: role, text, proposal flag, and index defaulting to -1.
 */
package com.rendalor.recipes.ui.screens

data class ChatMsg(val role: String, val text: String, val proposal: Boolean = false, val index: Int = -1)
