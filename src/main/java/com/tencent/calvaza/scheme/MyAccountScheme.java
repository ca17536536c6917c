/*
 * Routes a link to the account page. handleHasAccount forwards a selected cell id and a message,
 * while intentWhenNoAccount opens the page with neither.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.account.fragment.MyAccountFragment;

public class MyAccountScheme extends Scheme {
    /**
     * History-kind codes are kept as strings from "1" to "4".
     */
    public static final String AUTOBUY_HISTORY = "3";
    public static final String BOOK_GIFT_HISTORY = "4";
    public static final String BOOK_PAID_HISTORY = "1";
    public static final String CONSUME_HISTORY = "2";

    private String mMsg;
    private String mSelectCellId;

    /**
     * Package-private, so only code in this package can create it. The promote id is stored on the
     * inherited field, but neither method here forwards it.
     */
    MyAccountScheme(Context context, CalvaZaFragment fragment, TransitionType type, String selectCellId, String msg, String promoteId) {
        super(context, fragment, type);
        this.mSelectCellId = selectCellId;
        this.mMsg = msg;
        this.mPromoteId = promoteId;
    }

    Intent intentWhenNoAccount() {
        return CalvaZaFragmentActivity.createIntentForMyAccount(this.mContext);
    }

    void handleHasAccount() {
        MyAccountFragment.Companion.handleSchemeJump(this.mContext, this.mBaseFragment, this.transitionType, this.mSelectCellId, this.mMsg);
    }
}
