/*
 * Empty-state view that takes part in reader theming: it reports its theme view id, passes any
 * theme through interceptTheme unchanged, and does nothing when a theme is applied.
 */
package com.tencent.calvaza.reader.container.pageview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.weread.qr.R;
import com.tencent.calvaza.reader.theme.ThemeViewInf;
import com.tencent.calvaza.ui.emptyView.EmptyView;

import org.jetbrains.annotations.NotNull;

public class ThemeEmptyView extends EmptyView implements ThemeViewInf {

    public ThemeEmptyView(@NotNull Context context) {
        super(context);
    }

    public ThemeEmptyView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeEmptyView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getThemeViewId() {
        return R.id.reader_empty_theme;
    }

    /**
     * Returning the argument unchanged means this view never puts its own theme in place of the
     * one given.
     */
    @Override
    public int interceptTheme(int theme) {
        return theme;
    }

    @Override
    public void updateTheme(int theme) {

    }
}
