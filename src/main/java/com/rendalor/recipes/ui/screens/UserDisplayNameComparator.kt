/*
 * Orders users by comparing their display_name values with compareValues.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.User

class UserDisplayNameComparator<T> : Comparator<User> {
    override fun compare(o1: User, o2: User): Int = compareValues(o1.display_name, o2.display_name)
}
