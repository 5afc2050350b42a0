package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.User

/** Sorts users by their display name. */
private class DisplayNameComparator : Comparator<User> {
    /**
     * compareValues orders a null name before any non-null one, otherwise natural order.
     */
    override fun compare(a: User, b: User): Int =
        compareValues(a.display_name, b.display_name)
}
