/*
 * Row data for one row of a review: which render produced it, the row's offset inside that render
 * and the index of the review's last row, plus an item id that keeps comment rows apart.
 */
package com.tencent.calvaza.home.view.reviewitem;

import com.tencent.calvaza.home.view.reviewitem.render.BaseReviewListItemRender;
import com.tencent.calvaza.model.domain.Comment;

public class ReviewItemInfo extends BaseItemInfo{

    private BaseReviewListItemRender render;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Index of this row among the rows of its render, starting at 0.
     */
    private int offset = 0;

    private int itemAdapterCount = 0;

    public int getItemAdapterCount() {
        return itemAdapterCount;
    }

    public void setItemAdapterCount(int mItemAdapterCount) {
        this.itemAdapterCount = mItemAdapterCount;
    }

    public int getRelativeArticleCount() {
        return relativeArticleCount;
    }

    public void setRelativeArticleCount(int relativeArticleCount) {
        this.relativeArticleCount = relativeArticleCount;
    }

    private int relativeArticleCount = 0;


    public BaseReviewListItemRender getRender() {
        return render;
    }

    public void setRender(BaseReviewListItemRender render) {
        this.render = render;
    }

    public ReviewItemInfo(int viewTypeStartIndex) {
        super(viewTypeStartIndex);
    }

    @Override
    public long getItemId() {
        long itemId = super.getItemId();
        // A base id of -1 is passed through unchanged.
        if (itemId == -1) {
            return itemId;
        }

        int type = getItemType() - getViewTypeStartIndex() ;
        if (type == ReviewItemAdapter.ItemViewType.COMMENT.ordinal()) {
            // For comment rows, offset indexes the review's comment list, and the comment id times
            // 31 is added so each comment row gets its own id, e.g. base 100 with comment id 7
            // gives 317.
            long commentId = ((Comment) getData().getComments().get(offset)).getId();
            return itemId + commentId * 31;
        } else {
            return itemId;
        }

    }
}
