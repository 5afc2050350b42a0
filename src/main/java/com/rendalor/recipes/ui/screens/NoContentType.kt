package com.rendalor.recipes.ui.screens

// Default content type of LazyListScope.items: none
private object NoContentType : (Any?) -> Any? {
        /**
         * Returning null puts every item in one shared content type.
         */
        override fun invoke(p1: Any?) = null
    }
