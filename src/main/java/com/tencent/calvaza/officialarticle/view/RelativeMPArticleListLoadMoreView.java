/*
 * Builds a vertically stacked footer for a list of related articles: a text line that asks for
 * more items or reports an error, plus a loading spinner. setState switches between the three
 * states declared below. The spinner is created only the first time the loading state is
 * requested, then only shown or hidden. The text view is built in the constructor and stays hidden
 * until the first setState call.
 */
package com.tencent.calvaza.officialarticle.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.a_2;

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;
import com.qmuiteam.qmui.c.f;
import com.qmuiteam.qmui.c.g;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.tencent.calvaza.eink.R;

public class RelativeMPArticleListLoadMoreView
extends QMUIAlphaLinearLayout {
    /**
     * These values match the numbers that setState compares against; any other state value is
     * ignored.
     */
    public static final int STATE_ERROR = 2;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NORMAL = 0;
    /**
     * Created once in init and reused for both the normal and the error state.
     */
    private TextView loadMoreTextView;
    /**
     * Stays null until the first loading state, so code touching it must check for null.
     */
    private QMUILoadingView loadingView;

    public RelativeMPArticleListLoadMoreView(Context context) {
        super(context);
        this.init();
    }

    /**
     * Vertical orientation (1) places the text view above the spinner that may be added later.
     */
    private void init() {
        this.setOrientation(1);
        this.loadMoreTextView = new TextView(this.getContext());
        this.loadMoreTextView.setTextColor(a_2.o(this.getContext(), R.color.config_color_gray_5));
        this.loadMoreTextView.setTextSize(2, 13.0f);
        this.loadMoreTextView.setText(this.getContext().getString(R.string.loadmore));
        this.loadMoreTextView.setCompoundDrawablePadding(f.dpToPx(4));
        // GONE (8) until setState makes the text visible.
        this.loadMoreTextView.setVisibility(8);
        // Both dimensions are wrap content, centred horizontally by gravity 1.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 1;
        layoutParams.topMargin = f.dpToPx(8);
        this.addView(this.loadMoreTextView, layoutParams);
    }

    /**
     * Adds the spinner after the text view, so it always sits below it, with its size and colour
     * taken from resources.
     */
    private void initLoadingView() {
        this.loadingView = new QMUILoadingView(this.getContext(), this.getContext().getResources().getDimensionPixelSize(R.dimen.loading_size), a_2.o(this.getContext(), R.color.loading_color));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        // The spinner gets a larger top margin than the text above it.
        layoutParams.topMargin = f.dpToPx(28);
        layoutParams.gravity = 1;
        this.addView(this.loadingView, layoutParams);
    }

    /**
     * Asking to show the spinner creates it on first use. Asking to hide it before it exists does
     * nothing, so a footer that never loaded has no spinner at all.
     */
    private void showLoadingView(boolean show) {
        if (show && this.loadingView == null) {
            this.initLoadingView();
        }
        // Reached with a null spinner only when show is false and no spinner was ever created.
        if (this.loadingView == null) return;
        QMUILoadingView qMUILoadingView = this.loadingView;
        // Maps true to VISIBLE (0) and false to GONE (8).
        int visibility = show ? 0 : 8;
        qMUILoadingView.setVisibility(visibility);
    }

    /**
     * Normal state (0) shows the text with an icon above it. Loading (1) hides the text and shows
     * the spinner. Error (2) shows the text with no icon. In the two text states the spinner is
     * hidden, and text is used only there.
     */
    public void setState(int state, String text) {
        if (state != 0) {
            if (state != 1) {
                // States other than 0, 1 and 2 leave the view unchanged.
                if (state != 2) return;
                // Removes any icon left from the normal state so the error message stands alone.
                this.loadMoreTextView.setCompoundDrawables(null, null, null, null);
                this.loadMoreTextView.setText(text);
                this.loadMoreTextView.setVisibility(0);
                this.showLoadingView(false);
                return;
            } else {
                // The text passed in is ignored while loading; the old text stays in place but
                // hidden.
                this.loadMoreTextView.setVisibility(8);
                this.showLoadingView(true);
                return;
            }
        }
        // The icon goes in the top slot of the compound drawables, sized to its intrinsic bounds.
        Drawable drawable = g.w(this.getContext(), R.drawable.icon_article_more);
        this.loadMoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        this.loadMoreTextView.setText(text);
        this.loadMoreTextView.setVisibility(0);
        this.showLoadingView(false);
    }

}
