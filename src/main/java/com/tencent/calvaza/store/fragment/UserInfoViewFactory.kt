package com.tencent.calvaza.store.fragment

import android.content.Context
import com.tencent.calvaza.discover.view.UserInfoView

/**
 * Creates a new UserInfoView from the supplied Context on each call, caching nothing.
 */
private object UserInfoViewFactory : (Context) -> UserInfoView {
    override fun invoke(context: Context): UserInfoView {
        return UserInfoView(context)
    }
}
