/*
 * Shows one expand row beneath a review that has folded reviews, labelled with the author's name
 * and how many reviews are folded. Tapping it marks each folded review as expanded and clears the
 * review's fold list, so getCount gives no row next time. It then sends the folded reviews to
 * ReviewEventHelper.expandReview with the review's data index. ExpandView is the row's text view:
 * it draws a one-pixel separator along its top, shows an arrow drawable at its end, and builds the
 * label with the author's name highlighted.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class ExpandItemRender extends BaseReviewListItemRender {

    public ExpandItemRender() {
        super(ReviewItemAdapter.ItemViewType.EXPAND.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        // review and its fold list are dereferenced directly. An empty list gives 0 rows, and any
        // non-empty list gives exactly 1.
        return review.getFoldList().size() > 0 ? 1 : 0;
    }

    @Override
    public View getView(View convertView, int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ExpandView view;
        if (convertView != null && convertView instanceof ExpandView) {
            view = (ExpandView) convertView;
        } else {
            view = new ExpandView(mHolder.getMContext());
            // Layout params are set only on newly built views, giving full width and a fixed
            // height from resources. Recycled views keep the params they already have.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    mHolder.getMContext().getResources().getDimensionPixelSize(R.dimen.review_list_item_expend_area_height)));
        }

        // Holds the list object itself, so the click handler still has the folded reviews after
        // setFoldList swaps in a new list.
        final List<ReviewWithExtra> foldReviews = review.getFoldList();
        view.setData(ServiceHolder.userHelper.getUserNameShowForMySelf(review.getAuthor()), foldReviews.size());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each folded review is flagged as expanded before it is handed on.
                for (int i = 0; i < foldReviews.size(); i++) {
                    foldReviews.get(i).setExpanded(true);
                }
                // Swapping in a new empty list, instead of clearing foldReviews, keeps the
                // captured list intact for expandReview below while making getCount return 0.
                review.setFoldList(new ArrayList<ReviewWithExtra>());
                ReviewEventHelper.INSTANCE.expandReview(mHolder.getMObservable(), itemInfo.getIndexOfData(), foldReviews);
            }
        });
        return view;
    }

    /**
     * Text view for the expand row. isDown records which of the two arrows is currently shown.
     */
    public static class ExpandView extends EmojiconTextView {
        public Drawable upDrawable;
        public Drawable downDrawable;
        public boolean isDown;
        public Paint mPaint;

        public ExpandView(Context context) {
            super(context);
            mPaint = new Paint();
            mPaint.setColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_separator));
            mPaint.setStyle(Paint.Style.STROKE);
            // A 1-pixel stroke, drawn at y 0.5 in onDraw so that it covers exactly the top pixel
            // row.
            mPaint.setStrokeWidth(1);
            mPaint.setAntiAlias(true);

            downDrawable = QMUIDrawableHelper.getVectorDrawable(getContext(), R.drawable.icon_cell_arrow_rotated);
            upDrawable = QMUIDrawableHelper.getVectorDrawable(getContext(), R.drawable.icon_cell_arrow_up);

            // Only the up arrow has its level set, and only when it loaded.
            if (upDrawable != null) {
                upDrawable.setLevel(10000);
            }

            setBackgroundResource(R.drawable.s_review_list_item_bg);
            int padding = getResources().getDimensionPixelSize(com.tencent.weread.qr.R.dimen.content_padding_horizontal);
            setPadding(padding, 0, padding, 0);
            setSingleLine(true);
            // A long name is cut in the middle, so both the start and the end of the label stay
            // visible.
            setEllipsize(TextUtils.TruncateAt.MIDDLE);
            setTextColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_gray_5));
            setTextSize(13);
            setGravity(Gravity.CENTER_VERTICAL);

            // Starts on the down arrow to match isDown being true. rotateDrawable relies on the
            // flag and the shown drawable staying in step.
            isDown = true;
            setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
            setCompoundDrawablePadding(QMUIDisplayHelper.dp2px(context, 8));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The separator is drawn before super.onDraw, so text and drawables paint over it.
            canvas.drawLine(0, 0.5f, getWidth(), 0.5f, mPaint);
            super.onDraw(canvas);
        }

        /**
         * Switches to the other arrow and then flips isDown, so two calls return to the starting
         * arrow.
         */
        public void rotateDrawable() {
            if (isDown) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
            }
            isDown = !isDown;
        }

        /**
         * For a name N and a size of 3, this produces 展开 N 的其他3条想法, with only the name colored
         * gray_3.
         */
        public void setData(String userName, int size) {
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append("展开 ");
            // start marks where the name begins, so the span covers exactly the name. After the
            // 3-character prefix, start is 3.
            int start = text.length();
            text.append(userName);
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), com.tencent.weread.qr.R.color.config_color_gray_3)),
                    start,
                    text.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            text.append(" 的其他");
            text.append(String.valueOf(size));
            text.append("条想法");
            setText(text);
        }
    }
}
