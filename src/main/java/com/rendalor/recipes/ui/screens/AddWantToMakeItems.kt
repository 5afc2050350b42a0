package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Recipe
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.data.str
import com.rendalor.recipes.ui.common.errorText
import com.rendalor.recipes.ui.common.tr
import kotlinx.serialization.json.JsonObject

/** Posts the missing and owned lines to the recipe's to-shopping endpoint and reports how many were added. */
internal suspend fun addWantToMakeItems(
    repo: Repo,
    recipe: Recipe,
    target: String?,
    servings: Double?,
    missArr: String,
    haveArr: String,
    lang: String,
    missing: List<JsonObject>,
    listId: MutableState<String?>,
    done: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // The cast sits inside runCatching, so a response that is not a JSON object is reported
    // through onFailure like a failed call.
    runCatching {
        // missArr and haveArr are spliced in raw, so each must already be comma-separated JSON. A
        // null servings is sent as JSON null, and a null target leaves the list to the server.
        repo.call(
            "POST",
            "/recipes/${recipe.id}/to-shopping",
            """{"list_id":${Repo.q(target)},"servings":${servings ?: "null"},"lines":[$missArr],"have":[$haveArr]}""",
        ) as JsonObject
    }.onSuccess { body ->
        listId.value = str(body, "list_id")
        // The count comes from the local missing list, not from the response.
        done.value = tr(lang, "נוסף לעגלה: ${missing.size} פריטים", "Added ${missing.size} items to the list")
    }.onFailure { error.value = errorText(it, lang) }
    // Runs after either outcome, so busy is always cleared.
    busy.value = false
}
