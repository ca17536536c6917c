/*
 * Scheme that opens the gift detail for giftId, either through an intent or through
 * BookGiftDetailFragment's scheme jump, depending on which Scheme hook runs.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.gift.fragment.BookGiftDetailFragment;

class BookGiftDetailScheme extends Scheme {
	private String giftId;
	private Context context;

	BookGiftDetailScheme(Context context, CalvaZaFragment fragment, String giftId, TransitionType type, String promoteId) {
		super(context, fragment, type);
		this.context = context;
		this.giftId = giftId;
        this.mPromoteId = promoteId;
	}

	@Override
	Intent intentWhenNoAccount() {
		// The intent carries only giftId; the transition type and promote id are not passed on
		// this path.
		return CalvaZaFragmentActivity.createIntentForBookGiftDetailFragment(mContext, giftId);
	}

	@Override
	void handleHasAccount() {
		// Unlike the intent path, this jump also receives the current fragment, the transition
		// type and the promote id.
		BookGiftDetailFragment.handleSchemeJump(context, mBaseFragment, giftId, transitionType, mPromoteId);
	}
}
