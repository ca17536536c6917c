/*
 * Opens a review's detail page from a scheme, turning the scheme's string flags into booleans once
 * in the constructor. Both paths pass the same review fields, with the keyboard flag sent as 1 or
 * 0. handleHasAccount jumps from the current fragment, while intentWhenNoAccount returns an Intent
 * for the caller.
 */
package com.tencent.calvaza.scheme;

import com.google.common.base.Strings;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment;

public class ReviewDetailScheme extends Scheme {

    public static final int STYLE_MP_REVIEW_DETAIL = 0;

    private final String mReviewId;
    private final int mReviewType;
    private final String mCommentId;
    private final boolean mHasHtmlContent;
    private final boolean mIsAddLike;
    private final boolean mIsShowKeyBord;
    private final boolean mIsFromWeekly;
    private final String mBelongBookId;
    private int mStyle = -1;
    private final boolean isBookAuthor;


    public ReviewDetailScheme(Context context, CalvaZaFragment baseFragment,
                              String reviewId, int reviewType,
                              String commentId, String addLike, String showKeyBoard, String fromWeekly, boolean hasHtmlContent,
                              TransitionType transitionType, int style, final String promoteId,
                              String bookId, boolean isAuthor) {

        super(context, baseFragment, transitionType);
        mReviewId = reviewId;
        mReviewType = reviewType;
        mCommentId = commentId;
        mStyle = style;
        // The keyboard opens when showKeyBoard is exactly "1", or when it is null and a comment id
        // is given. For example, null with comment "c1" gives true, while "" or "0" with the same
        // comment gives false.
        mIsShowKeyBord = (!Strings.isNullOrEmpty(showKeyBoard) && showKeyBoard.equals("1"))
                || (showKeyBoard == null && commentId != null);
        // As with the weekly flag below, only the exact text "1" counts as true; null, empty or
        // any other text gives false.
        mIsAddLike = !Strings.isNullOrEmpty(addLike) && addLike.equals("1");
        mIsFromWeekly = !Strings.isNullOrEmpty(fromWeekly) && fromWeekly.equals("1");
        this.mHasHtmlContent = hasHtmlContent;
        mPromoteId = promoteId;
        mBelongBookId = bookId;
        isBookAuthor = isAuthor;
    }

    @Override
    void handleHasAccount() {
        BaseReviewRichDetailFragment.handleScheme(mContext, mBaseFragment,
                mIsAddLike, mReviewId, mReviewType, mBelongBookId, mCommentId, mIsFromWeekly, mHasHtmlContent,
                mIsShowKeyBord ? 1 : 0, mStyle, isBookAuthor);
    }

    @Override
    Intent intentWhenNoAccount() {
        return CalvaZaFragmentActivity.createIntentForReviewDetailFragment(mContext, mReviewId, mReviewType, mBelongBookId,
                mHasHtmlContent, mCommentId, false, mIsAddLike, mIsFromWeekly, mIsShowKeyBord ? 1 : 0, mStyle, isBookAuthor);
    }


}
