/*
 * Wraps an import as a no-argument callback; each invocation launches a fresh coroutine in the
 * held scope that calls submitKosherReview with the stored arguments.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.Version
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ImportLaunch(
    private val scope: CoroutineScope,
    private val repo: Repo,
    private val r: Recipe,
    private val k: String,
    private val v: Version,
) : () -> Unit {
    override fun invoke() {
        scope.launch { submitKosherReview(repo, r, k, v) }
    }
}
