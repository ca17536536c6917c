/*
 * Scheme that opens the user's notification list, either through an intent or through
 * MyNotificationsFragment's scheme jump.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.notification.fragment.MyNotificationsFragment;

public class MyNotificationScheme extends Scheme {

    public MyNotificationScheme(Context context, CalvaZaFragment fragment, TransitionType type, String promoteId) {
        super(context, fragment, type);
        this.mPromoteId = promoteId;
    }

    @Override
    Intent intentWhenNoAccount() {
        // The intent needs no arguments; the promote id and transition type are used only by
        // handleHasAccount.
        return CalvaZaFragmentActivity.createIntentForMyNotification(mContext);
    }

    @Override
    void handleHasAccount() {
        // Delegates the jump, passing the promote id stored by the constructor.
        MyNotificationsFragment.handleSchemeJump(mContext,mBaseFragment, transitionType, mPromoteId);
    }
}
