/*
 * Suspends while handing sign-out to the repository's signOut.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Repo

internal suspend fun signOut(repo: Repo) {
    repo.signOut()
}
