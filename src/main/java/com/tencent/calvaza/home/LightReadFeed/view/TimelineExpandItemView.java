/*
 * A fixed-height row with a single line of centred text and a trailing arrow icon, used either to
 * expand folded reviews or to open more recommendations. The constructor builds the whole view
 * tree once, onMeasure forces the height, and doRender only swaps the text and the arrow drawable.
 * That lets the same instance be re-rendered for either kind of line data.
 */
package com.tencent.calvaza.home.LightReadFeed.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.a_2;

import com.qmuiteam.qmui.c.f;
import com.qmuiteam.qmui.c.g;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.LightReadFeed.model.LightLineData;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.util.imgloader.ImageFetcher;

public class TimelineExpandItemView extends TimelineBaseItemView {

    private TextView mExpandTextView;

    public TimelineExpandItemView(Context context) {
        super(context, null);
        // Only a top separator is drawn, in the standard separator colour, so consecutive rows
        // stay visually divided.
        onlyShowTopDivider(0, 0, 1, a_2.o(context, R.color.qmui_config_color_separator));
        int paddingH = getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal);
        setPadding(paddingH, 0, paddingH, 0);

        mExpandTextView = new TextView(context);
        // -1 for both dimensions is MATCH_PARENT, so the text view fills the 44-unit row and its
        // gravity controls where the text sits.
        mExpandTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        mExpandTextView.setTextSize(13);
        mExpandTextView.setSingleLine(true);
        mExpandTextView.setGravity(Gravity.CENTER);
        mExpandTextView.setTextColor(a_2.o(context, R.color.config_color_gray_6));
        // This later call replaces the CENTER set two lines earlier, so the text is centred
        // vertically only and starts at the leading edge.
        mExpandTextView.setGravity(Gravity.CENTER_VERTICAL);
        // Middle ellipsizing keeps both the leading "展开" and the end of the message visible when a
        // long name overflows the single line.
        mExpandTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        addView(mExpandTextView);
        // Gap between the text and the right-hand arrow drawable that doRender sets.
        mExpandTextView.setCompoundDrawablePadding(f.t(context, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is discarded and replaced with an EXACTLY spec of
        // f.t(getContext(), 44). The width spec passes through unchanged.
        int height = f.t(getContext(), 44);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void doRender(LightLineData lineData, ImageFetcher imageFetcher, int position) {
        // ExtendReview lines get an "展开 …" message with the rotated arrow. Every other type falls
        // to the generic "查看更多推荐" text with the plain arrow.
        if (lineData.getType() == LightLineData.LightLineDataType.ExtendReview) {
            SpannableStringBuilder message = new SpannableStringBuilder("展开 ");
            // Only the first entry of the extend list is read, so that list must be non-empty for
            // this type.
            ReviewWithExtra reviewWithExtra = lineData.getExtendList().get(0).getReviewWithExtra();
            // The chapter branch takes the first liker's name straight from getLikes().
            if (ReviewUIHelper.INSTANCE.isChapterInfoReview(reviewWithExtra)) {
                message.append(reviewWithExtra.getLikes().get(0).getName())
                        .append("赞过的其他章节");
            } else if (reviewWithExtra != null && reviewWithExtra.getLikes().size() > 0) {
                // Example: if the first liker's name is "A", the text becomes "展开 A赞过的其他想法".
                message.append(reviewWithExtra.getLikes().get(0).getName())
                .append("赞过的其他想法");
            } else {
                // Fallback when nobody liked: only the author's name is coloured gray_4. With name
                // "B" and extend length 3, the text is "展开 B 的其他3条想法". Because the span's end is
                // exclusive, the text appended after the name does not inherit the colour.
                int start = message.length();
                message.append(lineData.getExtendReviewAuthor().getName());
                message.setSpan(new ForegroundColorSpan(a_2.o(getContext(), R.color.config_color_gray_4)), start
                        , message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                message.append(" 的其他")
                        .append(String.valueOf(lineData.getExtendLength()))
                        .append("条想法");
            }
            mExpandTextView.setText(message);
            mExpandTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    g.w(getContext(), R.drawable.icon_cell_arrow_rotated), null);
        } else {
            mExpandTextView.setText("查看更多推荐");
            mExpandTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    g.w(getContext(), R.drawable.icon_cell_arrow), null);
        }
    }
}
