package com.tencent.weread.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.weread.CalvaZaFragment;
import com.tencent.weread.CalvaZaFragmentActivity;
import com.tencent.weread.notification.fragment.MyNotificationsFragment;

/**
 * Scheme that opens the current user's notification list. It carries no id, so only the transition
 * type and promote id vary.
 */
public class MyNotificationScheme extends Scheme {

    public MyNotificationScheme(Context context, CalvaZaFragment fragment, CalvaZaFragmentActivity.TransitionType type, String promoteId) {
        super(context, fragment, type);
        this.mPromoteId = promoteId;
    }

    @Override
    Intent intentWhenNoAccount() {
        return CalvaZaFragmentActivity.createIntentForMyNotification(mContext);
    }

    @Override
    void handleHasAccount() {
        MyNotificationsFragment.handleSchemeJump(mContext,mBaseFragment, transitionType, mPromoteId);
    }
}
