// Stand-in for QMUI's QMUIGroupListSectionHeaderFooterView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The grey caption above (title) or below (description) a section of a group list. */
public class QMUIGroupListSectionHeaderFooterView extends LinearLayout {
    private final TextView mTextView;

    public QMUIGroupListSectionHeaderFooterView(Context context) { this(context, null, 0); }
    public QMUIGroupListSectionHeaderFooterView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIGroupListSectionHeaderFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTextView.setTextColor(0xFF888888);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad / 2);
        addView(mTextView);
    }

    public QMUIGroupListSectionHeaderFooterView(Context context, CharSequence titleText) { this(context, titleText, false); }

    /**
     * The isFooter flag is ignored in this stub, so a description gets the same padding as a
     * title, whereas QMUI's view drops the top padding for a footer.
     */
    public QMUIGroupListSectionHeaderFooterView(Context context, CharSequence titleText, boolean isFooter) {
        this(context, null, 0);
        setText(titleText);
    }

    public void setText(CharSequence text) { mTextView.setText(text); setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE); }
    public TextView getTextView() { return mTextView; }
}
