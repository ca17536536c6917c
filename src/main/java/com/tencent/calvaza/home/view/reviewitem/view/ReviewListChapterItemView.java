/*
 * A list row that shows a chapter heading for a review. Its fixed height, horizontal padding, gray
 * vertically centered text and background drawable are all applied once, from the constructor.
 */
package com.tencent.calvaza.home.view.reviewitem.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.ui.base.WRTextView;

public class ReviewListChapterItemView extends WRTextView {
    public ReviewListChapterItemView(Context context, Review viewModel) {
        super(context);
        initViews(context, viewModel);
    }

    private void initViews(Context context, Review viewModel) {
        // AbsListView.LayoutParams means the row is meant to be placed in a list such as ListView.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.review_book_discuss_chapter_height)));
        setBackgroundResource(R.drawable.book_discuss_review_chapter_item_bg);
        setPadding(getResources().getDimensionPixelSize(com.tencent.weread.qr.R.dimen.content_padding_horizontal), 0, getResources().getDimensionPixelSize(com.tencent.weread.qr.R.dimen.content_padding_horizontal), 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(context.getResources().getColorStateList(com.tencent.weread.qr.R.color.config_color_gray_4));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.review_book_discuss_chapter_text_size));
        // The row takes its drawable state from its parent, so the background follows the parent's
        // pressed or selected state.
        setDuplicateParentStateEnabled(true);
        // A chapter title equal to "点评" is shown as is; any other value, null included, is
        // formatted by ReviewUIHelper.
        setText(!"点评".equals(viewModel.getChapterTitle()) ? ReviewUIHelper.INSTANCE.getChapterTitle(context, viewModel) : "点评");
        setTextStyle(3);
    }
}
