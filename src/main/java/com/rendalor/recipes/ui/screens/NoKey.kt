package com.rendalor.recipes.ui.screens

// Default content type of LazyListScope.items: none
private object NoKey : (Any?) -> Any? {
        /**
         * A null key lets Compose key each item by its position.
         */
        override fun invoke(p1: Any?) = null
    }
