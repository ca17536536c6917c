/*
 * Callbacks a render's owner receives: press-state changes, item clicks by data index, and comic
 * thumbnail clicks.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.review.model.ReviewWithExtra;

public interface ItemRenderListener {

    void onItemPressStateChange(boolean press, IReviewItemViewArea view);

    void onReviewItemClick(int indexOfList);

    void onComicThumbClick(ReviewWithExtra review);
}
