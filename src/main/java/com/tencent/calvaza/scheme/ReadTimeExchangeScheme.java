/*
 * Opens the reading-time exchange page from a scheme. With an account it jumps in place and passes
 * the promote id along; without one it returns an Intent for the exchange page.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.exchange.fragment.ReadTimeExchangeFragment;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;

public class ReadTimeExchangeScheme extends Scheme {
    public ReadTimeExchangeScheme(Context context, CalvaZaFragment baseFragment, TransitionType transitionType,
                                  String promoteId) {
        super(context, baseFragment, transitionType);
        this.mPromoteId = promoteId;
    }

    @Override
    void handleHasAccount() {
        ReadTimeExchangeFragment.handleSchemeJump(mContext, mBaseFragment, transitionType, mPromoteId);
    }

    @Override
    Intent intentWhenNoAccount() {
        // This Intent does not carry the promote id, unlike the in-place jump.
        return CalvaZaFragmentActivity.createIntentForReadTimeExchangeFragment(mContext);
    }
}
