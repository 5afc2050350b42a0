/*
 * Opens the recipe route named by the object's recipe_id. The !! throws when str yields null for
 * recipe_id.
 */
package com.rendalor.recipes.ui.screens

import androidx.navigation.NavHostController

import com.rendalor.recipes.Routes
import com.rendalor.recipes.data.str

import kotlinx.serialization.json.JsonObject

internal class OpenPantryRecipe(private val nav: NavHostController, private val o: JsonObject) : () -> Unit { override fun invoke() { nav.navigate(Routes.recipe(o.str("recipe_id")!!)) } }
