/*
 * Click handler that opens the profile page for the given user and does nothing when the user is
 * null.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.model.domain.User

internal class AuthorProfileClick(private val fragment: BookDetailLightReadFragment): (User?) -> Unit {
    override fun invoke(user: User?) {
        if (user != null) {
            fragment.gotoProfileFragment(user)
        }
    }
}
