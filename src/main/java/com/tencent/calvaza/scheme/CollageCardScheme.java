/*
 * Routes a link to a collage or member card page. intentWhenNoAccount builds an activity intent,
 * and handleHasAccount jumps through the base fragment. Collage and product ids pick between the
 * two pages.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.google.common.a.ai;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.membership.fragment.MemberCardFragment;
import com.tencent.calvaza.membership.fragment.MemberShipCollageFragment;

public class CollageCardScheme extends Scheme {
    private String mCollageId;
    private boolean mNeedBuy;
    private String mProductId;

    public CollageCardScheme(Context context, CalvaZaFragment fragment, String productId, String collageId, int needBuy, TransitionType type) {
        super(context, fragment, type);
        this.mCollageId = collageId;
        // Only the value 1 turns the buy flag on. Every other number means false.
        this.mNeedBuy = (needBuy == 1);
        this.mProductId = productId;
    }

    /**
     * The product id is ignored on this path. Without a collage id it opens the member card with
     * both expand flags off.
     */
    Intent intentWhenNoAccount() {
        if (!ai.isNullOrEmpty(this.mCollageId)) {
            return CalvaZaFragmentActivity.createIntentForCollageCard(this.mContext, this.mCollageId, this.mNeedBuy);
        }
        return CalvaZaFragmentActivity.createIntentForMemberCard(this.mContext, false, false);
    }

    void handleHasAccount() {
        // Falls back to the member card only when both ids are empty. Either id alone goes to the
        // collage page.
        if (ai.isNullOrEmpty(this.mCollageId) && ai.isNullOrEmpty(this.mProductId)) {
            MemberCardFragment.Companion.handleSchemeJump(this.mContext, this.mBaseFragment, false, false, this.transitionType);
            return;
        }
        MemberShipCollageFragment.Companion mShipCollageFragment = MemberShipCollageFragment.Companion;
        Context mContext1 = this.mContext;
        mShipCollageFragment.handleSchemeJump(mContext1, this.mBaseFragment, this.mProductId, this.mCollageId, this.mNeedBuy, this.transitionType);
    }
}
