/*
 * Image button that can be registered with the reader's theme system through ThemeViewInf. Here a
 * theme change does nothing and interceptTheme returns the theme unchanged, so a subclass that
 * needs per-theme looks overrides updateTheme.
 */
package com.tencent.calvaza.reader.container.themeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.tencent.calvaza.reader.theme.ThemeViewInf;

public abstract class ThemeImageButton extends AppCompatImageButton
        implements ThemeViewInf {

    public ThemeImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeImageButton(Context context) {
        super(context);
    }

    @Override
    public void updateTheme(int theme) {}

    @Override
    public int interceptTheme(int theme) {
        return theme;
    }
}
