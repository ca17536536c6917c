// Stand-in for QMUI's QMUIBottomSheetItemView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.qmuiteam.qmui.layout.QMUIConstraintLayout;

/**
 * A grid cell of a bottom sheet: an icon above a title. Inflated from a layout it uses the first image view
 * and text view it holds; made in code with no children, it makes both itself.
 */
public class QMUIBottomSheetItemView extends QMUIConstraintLayout {
    private AppCompatImageView mImageView;
    private TextView mTextView;

    public QMUIBottomSheetItemView(Context context) { this(context, null); }
    public QMUIBottomSheetItemView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIBottomSheetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    private void ensureChildren() {
        if (mImageView == null) mImageView = find(this, AppCompatImageView.class);
        if (mTextView == null) mTextView = find(this, TextView.class);
        if (mImageView == null && mTextView == null) {
            float d = getResources().getDisplayMetrics().density;
            int size = (int) (56 * d + 0.5f);
            mImageView = new AppCompatImageView(getContext());
            mImageView.setId(View.generateViewId());
            LayoutParams ilp = new LayoutParams(size, size);
            ilp.leftToLeft = LayoutParams.PARENT_ID;
            ilp.rightToRight = LayoutParams.PARENT_ID;
            ilp.topToTop = LayoutParams.PARENT_ID;
            addView(mImageView, ilp);
            mTextView = new TextView(getContext());
            mTextView.setId(View.generateViewId());
            mTextView.setTextSize(11);
            LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tlp.leftToLeft = LayoutParams.PARENT_ID;
            tlp.rightToRight = LayoutParams.PARENT_ID;
            tlp.topToBottom = mImageView.getId();
            tlp.topMargin = (int) (8 * d + 0.5f);
            addView(mTextView, tlp);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return (T) child;
            T found = find(child, type);
            if (found != null) return found;
        }
        return null;
    }

    public AppCompatImageView getAppCompatImageView() { ensureChildren(); return mImageView; }
    public TextView getTextView() { ensureChildren(); return mTextView; }
}
