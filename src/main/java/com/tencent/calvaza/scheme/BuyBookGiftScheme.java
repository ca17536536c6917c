/*
 * Scheme that opens the gift purchase page for bookId and carries the BookGiftFrom source, either
 * through an intent or through BookBuyGiftFragment's scheme jump.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.gift.fragment.BookBuyGiftFragment;
import com.tencent.calvaza.gift.model.BookGiftFrom;

class BuyBookGiftScheme extends Scheme {
	private String bookId;
	private BookGiftFrom from;

	BuyBookGiftScheme(Context context, BookGiftFrom from, CalvaZaFragment fragment, TransitionType type, String bookId, String promoteId) {
		super(context, fragment, type);
		this.bookId = bookId;
		this.from = from;
        this.mPromoteId = promoteId;
	}

	@Override
	Intent intentWhenNoAccount() {
		// Only bookId and from reach the intent; the promote id and transition type are used only
		// by handleHasAccount.
		return CalvaZaFragmentActivity.createIntentForBookGiftFragment(mContext, bookId, from);
	}

	@Override
	void handleHasAccount() {
		BookBuyGiftFragment.handleSchemeJump(mContext, mBaseFragment, transitionType, bookId, from, mPromoteId);
	}
}
