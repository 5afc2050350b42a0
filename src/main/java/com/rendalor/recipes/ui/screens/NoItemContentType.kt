package com.rendalor.recipes.ui.screens

// Default content type for lazy items: every item gets null.
internal val NoItemContentType: (Any?) -> Any? = { null }
