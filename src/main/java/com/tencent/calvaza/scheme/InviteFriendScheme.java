/*
 * Routes a link to the invite-friend page, either as an activity intent or as a fragment jump.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.exchange.fragment.InviteFriendFragment;

public class InviteFriendScheme extends Scheme {
    public InviteFriendScheme(Context context, CalvaZaFragment fragment, TransitionType type, String promoteId) {
        super(context, fragment, type);
        // Sets the inherited promote id. Only handleHasAccount passes it on, and the intent path
        // drops it.
        this.mPromoteId = promoteId;
    }

    Intent intentWhenNoAccount() {
        return CalvaZaFragmentActivity.createIntentForInviteFriend(this.mContext);
    }

    void handleHasAccount() {
        InviteFriendFragment.handleSchemeJump(this.mContext, this.mBaseFragment, this.transitionType, this.mPromoteId);
    }
}
