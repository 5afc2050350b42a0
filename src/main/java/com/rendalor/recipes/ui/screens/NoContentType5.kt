package com.rendalor.recipes.ui.screens

/** Default content type for lazy items: always null. */
val NoContentType5: (Any) -> Any? = { null }
