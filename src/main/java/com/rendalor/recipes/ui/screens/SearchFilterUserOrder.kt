/*
 * Orders users by display name for the author filter chips.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.User

internal class SearchFilterUserOrder : java.util.Comparator<User> {
    override fun compare(a: User, b: User) = compareValues(a.display_name, b.display_name)
}
