/*
 * Sort key for plan and entry pairs, using only the entry's position.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.Plan
import com.rendalor.recipes.data.PlanEntry

internal val PositionKey: (Pair<Plan, PlanEntry>) -> Comparable<Int> = {
    it.second.position
}
