/*
 * Orders users by display name, setting the order of the loved-by chips.
 */
package com.rendalor.recipes.ui.screens

import com.rendalor.recipes.data.User

internal class SearchUserOrder : java.util.Comparator<User> {
    override fun compare(a: User, b: User) = compareValues(a.display_name, b.display_name)
}
