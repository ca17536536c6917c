package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;

/**
 * Book store entry. With an account nothing happens here. Without one, the home page opens on the
 * BookStore tab.
 */
public class BookStoreScheme extends Scheme {

    private int mBannerType;

    private int storeType;

    public BookStoreScheme(Context context, CalvaZaFragment baseFragment,
                           int bannerType, TransitionType transitionType,
                           String promoteId, int storeType) {
        super(context, baseFragment, transitionType);
        this.mBannerType = bannerType;
        this.mPromoteId = promoteId;
        this.storeType = storeType;
    }

    @Override
    void handleHasAccount() {

    }

    @Override
    Intent intentWhenNoAccount() {
        // The home screen has no book store tab now (HomeType: Discover, Shelf, Me); the store
        // opens as its own destination.
        return CalvaZaFragmentActivity.createIntentForBookStore(mContext);
    }
}
