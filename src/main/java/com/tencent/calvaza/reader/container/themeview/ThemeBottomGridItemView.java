/*
 * Bottom-sheet grid item for the reader that follows theme changes and dims itself while pressed.
 * Theme handling touches only items tagged 1 under bottom_sheet_item_tag_key. For those items, the
 * icon drawable is passed to g.c with the black color resource for reader_black and the white one
 * for any other theme.
 */
package com.tencent.calvaza.reader.container.themeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.a_2;

import com.qmuiteam.qmui.d.g;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetItemView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.theme.ThemeViewInf;

public class ThemeBottomGridItemView extends QMUIBottomSheetItemView implements ThemeViewInf {
    public ThemeBottomGridItemView(Context context) {
        super(context);
    }

    public ThemeBottomGridItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ThemeBottomGridItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override // com.tencent.calvaza.reader.theme.ThemeViewInf
    public int getThemeViewId() {
        return R.id.reader_empty_theme;
    }

    @Override // com.tencent.calvaza.reader.theme.ThemeViewInf
    public int interceptTheme(int themeId) {
        return themeId;
    }

    @Override // com.tencent.calvaza.reader.theme.ThemeViewInf
    public void updateTheme(int themeId) {
        Object tag = getTag(R.id.bottom_sheet_item_tag_key);
        // When present, the tag must be an Integer or the cast throws. Items with any other tag
        // value, or none, keep their drawable as it is.
        if (tag != null && ((Integer) tag).intValue() == 1) {
            g.c(getAppCompatImageView().getDrawable(), a_2.o(getContext(), themeId == R.xml.reader_black ? R.color.config_color_reader_black_04 : R.color.config_color_reader_white_04));
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Disabled items ignore press changes and keep their current alpha. Enabled items drop to
        // 0.5 while pressed and return to 1.0 on release.
        if (isEnabled()) {
            if (pressed) {
                setAlpha(0.5f);
            } else {
                setAlpha(1.0f);
            }
        }
    }
}
