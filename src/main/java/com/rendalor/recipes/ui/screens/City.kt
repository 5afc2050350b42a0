package com.rendalor.recipes.ui.screens

/** A city with Hebrew and English names, coordinates and time zone. */
data class City(val he: String, val en: String, val lat: Double, val lon: Double, val tz: String, val israel: Boolean)
