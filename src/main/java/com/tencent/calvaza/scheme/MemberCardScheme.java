/*
 * Routes a link to the member card page. The two integer flags decide whether the card section and
 * the coupon section open expanded, and both paths pass them through unchanged.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.membership.fragment.MemberCardFragment;

public class MemberCardScheme extends Scheme {
    private boolean needExpand = false;
    private boolean needExpandCoupon = false;

    public MemberCardScheme(Context context, CalvaZaFragment fragment, int expand, int expandCoupon, TransitionType type) {
        super(context, fragment, type);
        // Only 1 turns on a flag. Other values, including 0 and negatives, keep it off.
        this.needExpand = (expand == 1);
        this.needExpandCoupon = (expandCoupon == 1);
    }

    Intent intentWhenNoAccount() {
        return CalvaZaFragmentActivity.createIntentForMemberCard(this.mContext, this.needExpand, this.needExpandCoupon);
    }

    void handleHasAccount() {
        MemberCardFragment.Companion.handleSchemeJump(this.mContext, this.mBaseFragment, this.needExpand, this.needExpandCoupon,
                this.transitionType);
    }
}
