package com.rendalor.recipes.ui.screens

// Default per-item content type for the stories list: none.
val StoriesRowNoKey: (Any?) -> Any? = { null }
