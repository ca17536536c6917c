/*
 * A floating review button that restyles itself for each reader theme. updateTheme maps the theme
 * id to a color resource and a filled background drawable, tints the current image with that
 * color, and then sets the background. The yellow, green and black themes each have their own
 * pair, and every other id falls back to the white pair.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.themeview.ThemeImageButton;

public class ReaderWriteReviewButton extends ThemeImageButton {
    public ReaderWriteReviewButton(Context context) {
        super(context);
    }

    public ReaderWriteReviewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderWriteReviewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateTheme(int theme) {
        super.updateTheme(theme);
        // The variable starts as the theme id for the switch and is then overwritten with a color
        // resource id, which is resolved to an actual color below.
        int color = theme;
        int drawableId;
        switch (color) {
            case R.xml.reader_yellow:
                color = com.tencent.calvaza.qr.R.color.config_color_reader_yellow_01;
                drawableId = R.drawable.reader_float_action_button_filled_bg_on_yellow;
                break;
            case R.xml.reader_green:
                color = com.tencent.calvaza.qr.R.color.config_color_reader_green_01;
                drawableId = R.drawable.reader_float_action_button_filled_bg_on_green;
                break;
            case R.xml.reader_black:
                color = com.tencent.calvaza.qr.R.color.config_color_reader_black_01;
                drawableId = R.drawable.reader_float_action_button_filled_bg_on_black;
                break;
            // This catches any theme id not matched above, including ids that are not known here.
            default:
                color = com.tencent.calvaza.qr.R.color.config_color_reader_white_01;
                drawableId = R.drawable.reader_float_action_button_filled_bg_on_white;
                break;
        }
        Drawable drawable = getDrawable();
        int tintColor = ContextCompat.getColor(getContext(), color);
        // Tinting is skipped when no image is set, but the background is still applied either way.
        if (drawable != null) {
            QMUIDrawableHelper.setDrawableTintColor(drawable, tintColor);
            setImageDrawable(drawable);
        }
        setBackgroundResource(drawableId);
    }

    @Override
    public int getThemeViewId() {
        return com.tencent.calvaza.qr.R.id.reader_empty_theme;
    }
}
