package com.rendalor.recipes.ui.screens

// Default content type for lazy items: every item gets null.
internal val NoContentType: (Any?) -> Any? = { null }
