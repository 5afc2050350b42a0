package com.rendalor.recipes.ui.screens

/** Default content type for lazy items: always null. */
val AlwaysNullContentType: (Any) -> Any? = { null }
