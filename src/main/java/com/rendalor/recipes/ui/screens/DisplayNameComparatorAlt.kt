package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.User

private class DisplayNameComparatorAlt : Comparator<User> {
    /**
     * Orders by display_name using compareValues; a null name sorts first.
     */
    override fun compare(first: User, second: User): Int = compareValues(first.display_name, second.display_name)
}
