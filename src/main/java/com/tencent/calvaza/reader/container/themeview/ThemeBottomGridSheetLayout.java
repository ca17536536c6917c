/*
 * Reader bottom-sheet container that recolors its background, close-button text and button
 * container to match the reader theme. Only reader_black gets the black set. interceptTheme folds
 * every other theme id into default_white, and updateTheme picks the white set for any id that is
 * not reader_black.
 */
package com.tencent.calvaza.reader.container.themeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.a_2;

import com.qmuiteam.qmui.d.g;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.UIUtil;

public class ThemeBottomGridSheetLayout extends ThemeLinearLayout {
    public ThemeBottomGridSheetLayout(Context context) {
        super(context);
    }

    public ThemeBottomGridSheetLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ThemeBottomGridSheetLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override // com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout, com.tencent.calvaza.reader.theme.ThemeViewInf
    public int getThemeViewId() {
        return R.id.reader_empty_theme;
    }

    @Override // com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout, com.tencent.calvaza.reader.theme.ThemeViewInf
    public int interceptTheme(int themeId) {
        // Example: reader_black returns reader_black, while any other id, including one for a
        // non-white theme, returns default_white.
        return themeId != R.xml.reader_black ? R.xml.default_white : themeId;
    }

    @Override // com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout, com.tencent.calvaza.reader.theme.ThemeViewInf
    public void updateTheme(int themeId) {
        int containerColor;
        int backgroundRes;
        int closeTextColor;
        // All three values are chosen in the same branch, so the background, close text and
        // container always come from the same black or white set.
        if (themeId != R.xml.reader_black) {
            backgroundRes = R.drawable.reader_bottom_sheet_bg_white;
            closeTextColor = a_2.o(getContext(), R.color.config_color_reader_white_15);
            containerColor = a_2.o(getContext(), R.color.config_color_reader_white_11);
        } else {
            backgroundRes = R.drawable.reader_bottom_sheet_bg_black;
            closeTextColor = a_2.o(getContext(), R.color.config_color_reader_black_15);
            containerColor = a_2.o(getContext(), R.color.config_color_reader_black_11);
        }
        // The background is swapped through UIUtil so the layout's existing padding is kept.
        UIUtil.setBackgroundKeepingPadding(this, backgroundRes);
        ((TextView) findViewById(R.id.bottom_sheet_close_button)).setTextColor(closeTextColor);
        // The close button must exist and be a TextView, or the line above fails. The container's
        // background may be absent, in which case g.c is skipped.
        Drawable background = findViewById(R.id.bottom_sheet_button_container).getBackground();
        if (background != null) {
            g.c(background, containerColor);
        }
    }
}
