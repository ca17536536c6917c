// Stand-in for QMUI's QMUIDialogMenuItemView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** One row of a menu dialog; tells its listener its index when clicked. */
public class QMUIDialogMenuItemView extends FrameLayout {
    public interface MenuItemViewListener {
        void onClick(int index);
    }

    private int mMenuIndex = -1;
    private MenuItemViewListener mListener;
    private boolean mIsChecked = false;

    public QMUIDialogMenuItemView(Context context) {
        super(context);
        setClickable(true);
        int minHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(minHeight);
    }

    public void setMenuIndex(int index) { mMenuIndex = index; }
    public int getMenuIndex() { return mMenuIndex; }
    public void setListener(MenuItemViewListener listener) { if (!isClickable()) setClickable(true); mListener = listener; }

    public boolean isChecked() { return mIsChecked; }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
        notifyCheckChange(mIsChecked);
    }

    protected void notifyCheckChange(boolean checked) {}

    @Override
    public boolean performClick() {
        if (mListener != null) mListener.onClick(mMenuIndex);
        return super.performClick();
    }

    static TextView createItemTextView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    /** A row showing a text. */
    public static class TextItemView extends QMUIDialogMenuItemView {
        protected TextView mTextView;

        public TextItemView(Context context) {
            super(context);
            mTextView = createItemTextView(context);
            int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
            mTextView.setPadding(pad, 0, pad, 0);
            addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public TextItemView(Context context, CharSequence text) { this(context); setText(text); }

        public void setText(CharSequence text) { mTextView.setText(text); }
        public CharSequence getText() { return mTextView.getText(); }
        public void setTextColor(int color) { mTextView.setTextColor(color); }
        public TextView getTextView() { return mTextView; }
    }

    /** A row with a text and a mark shown while checked (single choice). */
    public static class MarkItemView extends TextItemView {
        private final TextView mMark;

        public MarkItemView(Context context) {
            super(context);
            mMark = createItemTextView(context);
            // This stub shows the check mark as a text glyph, while QMUI's row draws it as an
            // image taken from its skin.
            mMark.setText("\u2713");
            mMark.setVisibility(INVISIBLE);
            addView(mMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }

        @Override protected void notifyCheckChange(boolean checked) { mMark.setVisibility(checked ? VISIBLE : INVISIBLE); }
    }

    /** A row with a text and a check box state (multiple choice). */
    public static class CheckItemView extends TextItemView {
        private final TextView mCheck;

        public CheckItemView(Context context) { this(context, false); }

        public CheckItemView(Context context, boolean right) {
            super(context);
            mCheck = createItemTextView(context);
            mCheck.setText("\u2610");
            addView(mCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    (right ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL));
        }

        @Override protected void notifyCheckChange(boolean checked) { mCheck.setText(checked ? "\u2611" : "\u2610"); }
    }
}
