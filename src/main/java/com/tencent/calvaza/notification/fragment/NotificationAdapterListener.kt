/*
 * Reacts to a user tap inside the notification adapter by starting that user's profile, reached
 * through the provider's fragment.
 */
package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.notification.view.NotificationAdapter
import com.tencent.calvaza.profile.fragment.ProfileFragment

class NotificationAdapterListener internal constructor(internal val provider: NotificationAdapterProvider) : NotificationAdapter.Listener {
    override fun onClickUser(user: User) {
        // Every tapped user gets a ProfileFragment built with From.OTHERS.
        provider.fragment.startFragment(ProfileFragment(user, ProfileFragment.From.OTHERS))
    }

}
