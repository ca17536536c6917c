/*
 * Builds the action panel row, one for every review, and forwards praise, comment and share taps
 * to ReviewEventHelper. Each tap is first logged through the holder's UI config when one is
 * present. The comment path also works out which list position ends the review and that row's
 * pixel height. It reads the height from the on-screen child when that position is visible, or
 * from ListView's non-public getHeightForPosition by reflection when it is not.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemOperatorView;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.util.WRLog;

import java.lang.reflect.Method;

public class OperatorPanelRender extends BaseReviewListItemRender {
    private static final String TAG = "OperatorPanelRender";

    public OperatorPanelRender() {
        super(ReviewItemAdapter.ItemViewType.PANEL.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        // Every review gets the panel, whatever its type.
        return 1;
    }

    @Override
    public View getView(View contentView, final int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ReviewItemOperatorView resultView;
        if (contentView != null && contentView instanceof ReviewItemOperatorView) {
            resultView = (ReviewItemOperatorView) contentView;
        } else {
            resultView = new ReviewItemOperatorView(mHolder.getMContext(), mHolder.getMReviewUIConfig());
        }

        // Rebound on each call because the callbacks capture this call's position and itemInfo.
        resultView.setAreaListener(new ReviewItemOperatorView.OperatorAreaListener() {
            @Override
            public void onClickPraiseBtn() {
                // Logging is skipped when the holder has no UI config, but the like action still
                // fires.
                if (mHolder.getMReviewUIConfig() != null) {
                    mHolder.getMReviewUIConfig().logReviewPraise();
                }

                ReviewEventHelper.INSTANCE.likeReview(mHolder.getMObservable(), itemInfo.getIndexOfData());
            }

            @Override
            public void onClickCommentBtn(View commentBtnView) {
                if (mHolder.getMReviewUIConfig() != null) {
                    mHolder.getMReviewUIConfig().logReviewComment();
                }

                // Moves from this panel's position to the last row of the same review. For
                // example, position 10, itemAdapterCount 5 and posForItemAdapter 2 give 10 + (5 -
                // 2 - 1) = 12.
                int reviewItemIndexForData = position + (itemInfo.getItemAdapterCount() - itemInfo.getPosForItemAdapter() - 1);
                int firstPosFromView = mHolder.getMListView().getFirstVisiblePosition();
                int lastPosFromView = mHolder.getMListView().getLastVisiblePosition();

                int reviewItemHeight = 0;
                // True whenever that row lies between the first and last visible positions
                // inclusive; it does not check that the row is uncut.
                final boolean isFullyVisible = reviewItemIndexForData <= lastPosFromView && reviewItemIndexForData >= firstPosFromView;
                if (isFullyVisible) {
                    // The child index adds the header count and subtracts the first visible
                    // position. With 1 header, first 8 and row 12, child 1 + 12 - 8 = 5 is read. A
                    // null child logs an error and leaves the height at 0.
                    View currentView = mHolder.getMListView().getChildAt(mHolder.getMListView().getHeaderViewsCount() + reviewItemIndexForData - firstPosFromView);
                    if (currentView != null) {
                        reviewItemHeight = currentView.getHeight();
                    } else {
                        WRLog.log(Log.ERROR, TAG, "get null when click comment, currentViewLastItemPos = " + reviewItemIndexForData + " ;reviewId = " + review.getReviewId());
                    }
                } else {
                    // Rows outside the visible range have no child view, so the height comes from
                    // the reflective call. Any failure, including a missing method, falls back to
                    // 20dp.
                    try {
                        Method getHeightForPositionMethod;
                        getHeightForPositionMethod = ListView.class.getDeclaredMethod("getHeightForPosition", int.class);
                        getHeightForPositionMethod.setAccessible(true);
                        reviewItemHeight = (int) getHeightForPositionMethod.invoke(mHolder.getMListView(), reviewItemIndexForData);
                    } catch (Exception e) {
                        reviewItemHeight = QMUIDisplayHelper.dp2px(mHolder.getMContext(), 20);
                        e.printStackTrace();
                    }
                }

                // The height may be 0 here when a visible child came back null.
                ReviewEventHelper.INSTANCE.commentReview(mHolder.getMObservable(), itemInfo.getIndexOfData(), reviewItemIndexForData, reviewItemHeight);
            }

            @Override
            public void onClickShareBtn() {
                if (mHolder.getMReviewUIConfig() != null) {
                    mHolder.getMReviewUIConfig().logReviewForward();
                }

                ReviewEventHelper.INSTANCE.repostReview(mHolder.getMObservable(), itemInfo.getIndexOfData());
            }

            @Override
            public void notifyPressStateChange(boolean isPress, IReviewItemViewArea viewArea) {
                if (mListener != null) {
                    mListener.onItemPressStateChange(isPress, viewArea);
                }
            }

            @Override
            public void onReviewItemClick() {
                if (mListener != null) {
                    mListener.onReviewItemClick(itemInfo.getIndexOfData());
                }
            }
        });

        resultView.displayData(review);

        return resultView;
    }


}
