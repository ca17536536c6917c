/*
 * Opens a story's detail from a scheme carrying a review id, type, hint text and offset. With an
 * account, StoryDetailFragment handles the jump directly. Without one, intentWhenNoAccount records
 * any hint or offset in the story feed service and picks the activity by review type.
 */
package com.tencent.calvaza.scheme;

import com.google.common.base.Strings;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.ReaderFragmentActivity;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailFragment;
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta;
import com.tencent.calvaza.serviceholder.ServiceHolder;

public class StoryDetailScheme extends Scheme {

    private final String mReviewId;
    private final int mReviewType;
    private final String mHint;
    private final int mOffset;


    public StoryDetailScheme(Context context, CalvaZaFragment baseFragment, TransitionType transitionType,
                             String reviewId, int type, String hint, int offset) {
        super(context, baseFragment, transitionType);
        mReviewId = reviewId;
        mReviewType = type;
        mHint = hint;
        mOffset = offset;
    }

    @Override
    void handleHasAccount() {
        StoryDetailFragment.handleScheme(mContext, mBaseFragment, mReviewId, mReviewType, mHint, mOffset);
    }

    @Override
    Intent intentWhenNoAccount() {
        StoryFeedDeliverMeta storyFeedDeliverMeta = null;
        // Position data is kept only when there is a non-empty hint or a positive offset; with
        // hint "" and offset 0 the meta stays null and the service is not updated.
        if (!Strings.isNullOrEmpty(mHint)||mOffset > 0) {
            storyFeedDeliverMeta = new StoryFeedDeliverMeta(mHint,mOffset,null);
            // The service is updated before the intent is built, so the update stands even if the
            // caller never launches it.
            ServiceHolder.storyFeedService.invoke().updateStoryFeedMeta(mReviewId,mHint,mOffset);
        }
        // Types 21 and 19 open through the reader activity. All other types open through the
        // general activity, on its story (MP) detail page, as StoryDetailFragment.handleScheme
        // does outside a CalvaZaFragmentActivity.
        if (mReviewType == 21 || mReviewType == 19) {
            return ReaderFragmentActivity.createIntentForJumpToStoryDetail(mContext,mReviewId,storyFeedDeliverMeta);
        }
        // Only the reader-activity intent carries the meta; this one gets the review id alone.
        return CalvaZaFragmentActivity.createIntentForMpContent(mContext, mReviewId);
    }
}
