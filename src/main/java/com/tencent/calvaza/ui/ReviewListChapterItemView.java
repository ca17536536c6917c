/*
 * A text row built in code that shows the chapter title of one Review in a review list. It sizes
 * itself with AbsListView layout params so that a list can host it directly, and it takes its
 * style from dimension, drawable and color resources.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.widget.AbsListView;

import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.ui.base.WRTextView;

public class ReviewListChapterItemView
extends WRTextView {
    public ReviewListChapterItemView(Context context, Review review) {
        super(context);
        this.initViews(context, review);
    }

    private void initViews(Context context, Review review) {
        // -1 is MATCH_PARENT, so the row spans the list width and its height comes from a
        // resource.
        this.setLayoutParams(new AbsListView.LayoutParams(-1, context.getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_book_discuss_chapter_height)));
        this.setBackgroundResource(com.tencent.calvaza.eink.R.drawable.book_discuss_review_chapter_item_bg);
        this.setPadding(this.getResources().getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal), 0, this.getResources().getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal), 0);
        // 16 is Gravity.CENTER_VERTICAL.
        this.setGravity(16);
        this.setTextColor(context.getResources().getColorStateList(R.color.config_color_gray_4));
        this.setTextSize(0, context.getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_book_discuss_chapter_text_size));
        // Takes pressed and selected state from the parent so that the background drawable can
        // follow it.
        this.setDuplicateParentStateEnabled(true);
        // A chapter title equal to the fixed literal is shown as it is. Any other title goes
        // through ReviewUIHelper to build the text.
        this.setText(!"\u70b9\u8bc4".equals(review.getChapterTitle()) ? ReviewUIHelper.INSTANCE.getChapterTitle(context, review) : "\u70b9\u8bc4");
        this.setTextStyle(3);
    }
}
