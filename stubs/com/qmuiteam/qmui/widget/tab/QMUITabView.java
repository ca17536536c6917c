// Stand-in for QMUI's QMUITabView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** The view of one tab: its text in the normal or selected size, colour and typeface. */
public class QMUITabView extends TextView {
    private QMUITab mTab;

    public QMUITabView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    public QMUITab getTab() { return mTab; }

    public void bind(QMUITab tab) {
        mTab = tab;
        setText(tab.text);
        setGravity(tab.gravity | Gravity.CENTER_VERTICAL);
        setContentDescription(tab.getContentDescription());
        android.graphics.drawable.Drawable icon = tab.normalIcon;
        setCompoundDrawablesWithIntrinsicBounds(
                tab.iconPosition == 0 ? icon : null, tab.iconPosition == 1 ? icon : null,
                tab.iconPosition == 2 ? icon : null, tab.iconPosition == 3 ? icon : null);
        updateSelected(isSelected());
    }

    public void updateSelected(boolean selected) {
        setSelected(selected);
        if (mTab == null) return;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mTab.selectedTextSize : mTab.normalTextSize);
        setTextColor(selected ? mTab.selectedColor : mTab.normalColor);
        Typeface tf = selected ? mTab.selectedTypeface : mTab.normalTypeface;
        setTypeface(tf);
    }
}
