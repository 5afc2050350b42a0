package com.rendalor.recipes.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController

/**
 * Holds the values a feed action needs and passes them to feedLambda10 in the same order when
 * invoked.
 */
class FeedKtExternalSyntheticLambda10(
    private val `$key`: String,
    private val `$item`: SnapshotStateList<Magazine>,
    private val `$context`: Context,
    private val `$navController`: NavHostController,
    private val `$menuFor`: MutableState<Magazine?>,
    private val `$share`: MutableState<Magazine?>
) : Function0<Unit> {
    override fun invoke() {
        feedLambda10(
            `$key`,
            `$item`,
            `$context`,
            `$navController`,
            `$menuFor`,
            `$share`
        )
    }
}
