/*
 * Scheme that opens either the FM page or a single user's FM page, chosen by whether
 * ai.isNullOrEmpty(userVid) holds. Both hooks make the same choice. The intent hook builds an
 * activity intent, while handleHasAccount pushes a fragment when it can and otherwise falls back
 * to that same intent.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.google.common.a.ai;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.fm.fragment.FMFragment;
import com.tencent.calvaza.fm.fragment.FMUserFragment;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.user.model.UserService;

public class FMScheme extends Scheme{
    private String reviewId;
    private String userVid;

    public FMScheme(Context context, CalvaZaFragment fragment, TransitionType type, String reviewId, String userVid, String promoteId) {
        super(context, fragment, type);
        this.reviewId = reviewId;
        this.userVid = userVid;
        this.mPromoteId = promoteId;
    }

    @Override
    Intent intentWhenNoAccount() {
        // When ai.isNullOrEmpty(userVid) holds, the intent targets the FM page by reviewId;
        // otherwise it targets the user page by userVid.
        return ai.isNullOrEmpty(userVid)? CalvaZaFragmentActivity.createIntentForFM(mContext, reviewId) : CalvaZaFragmentActivity.createIntentForFMUser(mContext, userVid);
    }

    @Override
    void handleHasAccount() {
        if (ai.isNullOrEmpty(userVid)) {
            // The current fragment is already the FM page, so nothing is pushed again.
            if (mBaseFragment instanceof FMFragment) {
                return;
            }
            // Fragments can be pushed only inside a CalvaZaFragmentActivity. Anywhere else the same
            // intent as the no-account path starts a new activity.
            if (mBaseFragment != null && mBaseFragment.getActivity() instanceof CalvaZaFragmentActivity) {
                FMFragment fragment = new FMFragment();
                mBaseFragment.startFragment(fragment);
            } else {
                Intent intent = intentWhenNoAccount();
                mContext.startActivity(intent);
            }
        } else {
            // The current fragment is already a user FM page, so nothing is pushed; the check is
            // on type alone, so this holds whichever user that page shows.
            if (mBaseFragment instanceof FMUserFragment) {
                return;
            }
            if (mBaseFragment != null && mBaseFragment.getActivity() instanceof CalvaZaFragmentActivity) {
                // The user is looked up by userVid and handed to the new fragment.
                FMUserFragment fragment = new FMUserFragment(
                        WRService.of(UserService.class).getUserByUserVid(userVid));
                mBaseFragment.startFragment(fragment);
            } else {
                Intent intent = intentWhenNoAccount();
                mContext.startActivity(intent);
            }
        }
    }
}
