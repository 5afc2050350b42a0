package com.rendalor.recipes.ui.screens

import androidx.compose.runtime.MutableState
import com.rendalor.recipes.data.Repo
import com.rendalor.recipes.ui.common.errorText
import java.time.LocalDate
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Requests an AI meal plan: posts the request, date range, kind, guests and
 * language to `/ai/plan`. On success stores the returned proposal and warnings,
 * on failure stores the error text; always clears the busy flag.
 */
suspend fun smartPlanRequest(
  repo: com.rendalor.recipes.data.Repo,
  endDate: LocalDate,
  lang: String,
  requestState: MutableState<String>,
  startState: MutableState<LocalDate>,
  kindState: MutableState<String>,
  guestsState: MutableState<String>,
  proposalState: MutableState<JsonObject?>,
  warningsState: MutableState<List<String>>,
  errorState: MutableState<String>,
  busyState: MutableState<Boolean>,
) {
  runCatching {
    val request = requestState.value
    val start = startState.value
    val kind = kindState.value
    // Empty or non-numeric text becomes the JSON literal null, e.g. "4" gives 4.
    val g = guestsState.value.toIntOrNull() ?: "null"
    // LocalDate prints in ISO year-month-day form, which fits straight into the quoted fields.
    val body = "{\"request\":${Repo.q(request)},\"start_date\":\"$start\"," +
      "\"end_date\":\"$endDate\",\"kind\":\"$kind\",\"guests\":$g," +
      "\"language\":\"$lang\"}"
    // A response that is not an object throws here and is handled by onFailure.
    repo.api.post("/ai/plan", body) as JsonObject
  }.onSuccess { result ->
    proposalState.value = result["proposal"] as? JsonObject
    // A missing warnings field gives an empty list.
    val ws = result["warnings"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
    warningsState.value = ws
  }.onFailure { e ->
    errorState.value = e.errorText(lang)
  }
  // Runs after success or failure, since runCatching catches any exception thrown above.
  busyState.value = false
}
