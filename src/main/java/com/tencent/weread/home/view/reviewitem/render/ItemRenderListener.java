package com.tencent.weread.home.view.reviewitem.render;

import com.tencent.weread.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.weread.review.model.ReviewWithExtra;

/**
 * Renderers forward user actions here. indexOfList is the value from
 * ReviewItemInfo.getIndexOfData.
 */
public interface ItemRenderListener {

    void onItemPressStateChange(boolean press, IReviewItemViewArea view);

    void onReviewItemClick(int indexOfList);

    void onComicThumbClick(ReviewWithExtra review);
}
