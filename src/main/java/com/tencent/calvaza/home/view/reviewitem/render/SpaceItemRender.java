/*
 * Adds one spacer row for every review, reusing an existing ReviewItemSpaceView when given one and
 * telling it whether it belongs to the last item.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemSpaceView;
import com.tencent.calvaza.review.model.ReviewWithExtra;

public class SpaceItemRender extends BaseReviewListItemRender {

    public SpaceItemRender() {
        super(ReviewItemAdapter.ItemViewType.SPACE.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        return 1;
    }

    @Override
    public View getView(View view, int position, ReviewWithExtra review, ReviewItemInfo itemInfo) {
        ReviewItemSpaceView spaceView;

        // instanceof is false for null, so a missing view also gets a new spacer built from the
        // holder's context.
        if (view instanceof ReviewItemSpaceView) {
            spaceView = (ReviewItemSpaceView) view;
        } else {
            spaceView = new ReviewItemSpaceView(mHolder.getMContext());
        }

        // Set on every bind, since a reused spacer may carry the flag from another position.
        spaceView.setLast(itemInfo.isLast());

        return spaceView;
    }

}
