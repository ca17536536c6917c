/*
 * Text view whose text color follows the reader theme. A per-view color index comes from the
 * ThemeTextView styleable attribute or from setThemeIndex. On each updateTheme, ThemeManager
 * resolves that index within the given theme to a color.
 */
package com.tencent.calvaza.reader.container.themeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.reader.theme.ThemeViewInf;

public class ThemeTextView extends AppCompatTextView implements ThemeViewInf {

    /**
     * Picks the color slot within a theme; it stays 0 when the XML attribute is absent.
     */
    private int mThemeIndex = 0;

    public ThemeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ThemeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ThemeTextView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        // With null attrs, as in the code-only constructor, no attribute is found and the index
        // keeps its default of 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.ThemeTextView,0,0);
        try {
            mThemeIndex = a.getInteger(0, 0);
        } finally {
            // Recycled in finally so the TypedArray goes back to the pool even if the read throws.
            a.recycle();
        }
    }

    public int getThemeIndex() {
        return mThemeIndex;
    }

    public void setThemeIndex(int index) {
        // Takes effect at the next updateTheme call; the current text color does not change.
        mThemeIndex = index;
    }

    @Override
    public void updateTheme(int theme) {
        setTextColor(ThemeManager.getInstance().getColorInTheme(theme,mThemeIndex));
    }

    @Override
    public int getThemeViewId() {
        return com.tencent.calvaza.qr.R.id.reader_empty_theme;
    }

    @Override
    public int interceptTheme(int theme) {
        return theme;
    }
}
