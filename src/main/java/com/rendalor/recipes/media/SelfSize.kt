/*
 * Declares three size states, Small, Large and Hidden, with no behaviour.
 */
package com.rendalor.recipes.media

enum class SelfSize { Small, Large, Hidden }
