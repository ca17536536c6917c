/*
 * A bold button whose look comes from a button type and whose measured size can be capped. Each
 * constructor reads the text style, button type and corner radius from styled attributes. It then
 * applies them through setTextStyle and through setButtonType, which picks a background drawable
 * and a text color for the type. onMeasure runs both measure specs through the width and height
 * caps before the superclass measures. setTextWithIcon can tint an icon and sets it with the text.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.core.content.a_2;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.qmuiteam.qmui.d.f;
import com.qmuiteam.qmui.d.g;
import com.qmuiteam.qmui.d.o;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WRUIUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WRButton extends QMUIAlphaButton implements iWRTextViewManager {

    /**
     * These are the values setButtonType handles. The IntDef below has source retention, so it
     * only limits callers at lint time.
     */
    public static final int BUTTON_TYPE_NORMAL = 0;
    public static final int BUTTON_TYPE_THEME = 1;
    public static final int BUTTON_TYPE_WHITE = 2;
    public static final int BUTTON_TYPE_GHOST = 3;
    public static final int BUTTON_TYPE_THEME_GRAY = 4;
    public static final int BUTTON_TYPE_GOLDEN = 5;
    public static final int BUTTON_TYPE_GRAY_WITH_BORDER = 6;
    public static final int BUTTON_TYPE_GHOST_GRAY = 7;
    public static final int BUTTON_TYPE_WHITE_WITH_BORDER = 8;

    @IntDef({BUTTON_TYPE_NORMAL, BUTTON_TYPE_THEME, BUTTON_TYPE_WHITE,
            BUTTON_TYPE_GHOST, BUTTON_TYPE_THEME_GRAY, BUTTON_TYPE_GOLDEN, BUTTON_TYPE_GRAY_WITH_BORDER,
            BUTTON_TYPE_GHOST_GRAY, BUTTON_TYPE_WHITE_WITH_BORDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonType {
    }

    public enum Size {
        SIZE_SMALL,
        SIZE_LARGE,
    }

    /**
     * Size caps in pixels are kept here rather than in the superclass; 0 or less means no cap.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;

    /**
     * The one- and two-argument constructors use the WRButtonStyle theme attribute for defaults;
     * the three-argument one uses the caller's attribute.
     */
    public WRButton(Context context) {
        super(context);
        init(context, null, R.attr.WRButtonStyle);
    }

    public WRButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, R.attr.WRButtonStyle);
    }

    public WRButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are capped first, so the superclass measures against the reduced sizes.
        widthMeasureSpec = getMeasuredWidthSpec(widthMeasureSpec);
        heightMeasureSpec = getMeasuredHeightSpec(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getMeasuredWidthSpec(int measureSpec) {
        // The cap only shrinks a spec, never grows it. AT_MOST keeps its mode, while EXACTLY and
        // UNSPECIFIED become EXACTLY at the cap; for example, EXACTLY 500 with cap 300 gives
        // EXACTLY 300. An UNSPECIFIED spec of size 0 is not above the cap and passes through
        // unchanged.
        if (mMaxWidth > 0 && MeasureSpec.getSize(measureSpec) > mMaxWidth) {
            if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
                measureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST);
            } else {
                measureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
            }
        }
        return measureSpec;
    }

    public int getMeasuredHeightSpec(int measureSpec) {
        // Follows the same rule as the width spec, using mMaxHeight.
        if (mMaxHeight > 0 && MeasureSpec.getSize(measureSpec) > mMaxHeight) {
            if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
                measureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
            } else {
                measureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
            }
        }
        return measureSpec;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    public void setTextStyle(int styleType) {
        WRUIUtil.TextTools.setTextStyle(styleType, this);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by index; when one is missing, the defaults are style type 3,
        // BUTTON_TYPE_NORMAL and radius 0. The array must not be touched after recycle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WRButton, defStyleAttr, 0);
        int styleType = typedArray.getInteger(2, 3);
        @ButtonType int buttonType = typedArray.getInteger(0, BUTTON_TYPE_NORMAL);
        int cornerRadius = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();
        setTextStyle(styleType);
        setButtonType(buttonType, cornerRadius);
        // Bold is set after the text style, so it replaces any typeface that style applied. The
        // inherited alpha change on press and on disable is then switched off.
        setTypeface(Typeface.DEFAULT_BOLD);
        setChangeAlphaWhenPress(false);
        setChangeAlphaWhenDisable(false);
    }

    /**
     * Radius 0 gives square corners and skips the positive-radius step below.
     */
    public void setButtonType(@ButtonType int buttonType) {
        setButtonType(buttonType, 0);
    }

    public void setButtonType(@ButtonType int buttonType, int radius) {
        // Every branch sets the text color, and all except NORMAL replace the background. NORMAL
        // keeps whatever background the view already has, and an unknown type changes nothing. In
        // each drawable branch a positive radius also calls aV(false).
        if (buttonType == BUTTON_TYPE_NORMAL) {
            setTextColor(a_2.o(getContext(), R.color.black));
        } else if (buttonType == BUTTON_TYPE_THEME) {
            com.qmuiteam.qmui.widget.roundwidget.a_2 bg = UIUtil.DrawableTools.getCommonThemeButtonBackgroundDrawable(
                    a_2.o(getContext(), R.color.theme_button_backgroundColor));
            bg.setCornerRadius(radius);
            if (radius > 0) {
                bg.aV(false);
            }
            setBackground(bg);

            setTextColor(a_2.o(getContext(), R.color.theme_button_textColor));
        } else if(buttonType == BUTTON_TYPE_WHITE){
            com.qmuiteam.qmui.widget.roundwidget.a_2 bg = UIUtil.DrawableTools.getCommonThemeButtonBackgroundDrawable(
                    a_2.o(getContext(), R.color.config_color_white));
            bg.setCornerRadius(radius);
            if (radius > 0) {
                bg.aV(false);
            }
            setBackground(bg);

            setTextColor(a_2.o(getContext(), R.color.config_color_blue));
        } else if(buttonType == BUTTON_TYPE_WHITE_WITH_BORDER){
            // This type passes the radius to UIUtil instead of setting it on the drawable
            // afterwards.
            setBackground(UIUtil.DrawableTools.getCommonButtonBackgroundDrawable(getContext(), true, radius));

            setTextColor(a_2.d(getContext(), R.color.eink_s_normal_text_color));
        }else if (buttonType == BUTTON_TYPE_GHOST){
            com.qmuiteam.qmui.widget.roundwidget.a_2 bg = UIUtil.DrawableTools.getCommonGhostButtonDrawable(
                    getContext(), a_2.o(getContext(), R.color.config_color_white));
            bg.setCornerRadius(radius);
            if (radius > 0) {
                bg.aV(false);
            }
            setBackground(bg);

            setTextColor(a_2.o(getContext(), R.color.config_color_blue));
        }else if(buttonType == BUTTON_TYPE_THEME_GRAY){
            com.qmuiteam.qmui.widget.roundwidget.a_2 bg = new com.qmuiteam.qmui.widget.roundwidget.a_2();
            bg.setColor(a_2.o(getContext(), R.color.config_color_25_white));
            bg.setCornerRadius(radius);
            if (radius > 0) {
                bg.aV(false);
            }
            setBackground(bg);

            setTextColor(a_2.o(getContext(), R.color.config_color_white));
        } else if (buttonType == BUTTON_TYPE_GOLDEN) {
            com.qmuiteam.qmui.widget.roundwidget.a_2 bg = UIUtil.DrawableTools.getCommonGoldenButtonDrawable(
                    getContext());
            bg.setCornerRadius(radius);
            if (radius > 0) {
                bg.aV(false);
            }
            setBackground(bg);

            setTextColor(a_2.o(getContext(), R.color.memberCard_button_text));
        } else if(buttonType == BUTTON_TYPE_GRAY_WITH_BORDER){
            // GRAY_WITH_BORDER and GHOST_GRAY build the drawable here and call b with the same
            // color state list. They differ only in fill (config_color_75_white versus
            // transparent) and match in text color.
            com.qmuiteam.qmui.widget.roundwidget.a_2 bg = new com.qmuiteam.qmui.widget.roundwidget.a_2();
            bg.setColor(a_2.o(getContext(), R.color.config_color_75_white));
            bg.setCornerRadius(radius);
            bg.b(f.t(getContext(), 1),
                    ColorStateList.valueOf(a_2.o(getContext(), R.color.config_color_5_pure_black)));
            if (radius > 0) {
                bg.aV(false);
            }
            setBackground(bg);

            setTextColor(a_2.o(getContext(), R.color.config_color_gray_3));
        } else if(buttonType == BUTTON_TYPE_GHOST_GRAY){
            com.qmuiteam.qmui.widget.roundwidget.a_2 bg = new com.qmuiteam.qmui.widget.roundwidget.a_2();
            bg.setColor(Color.TRANSPARENT);
            bg.setCornerRadius(radius);
            bg.b(f.t(getContext(), 1),
                    ColorStateList.valueOf(a_2.o(getContext(), R.color.config_color_5_pure_black)));
            if (radius > 0) {
                bg.aV(false);
            }
            setBackground(bg);

            setTextColor(a_2.o(getContext(), R.color.config_color_gray_3));
        }
    }

    public void setTextWithIcon(boolean leftIcon, String text, Drawable icon, @ColorInt int iconTintColor) {
        // A tint of 0 means no tint, so a color value of exactly 0 cannot be requested. mutate
        // gives the icon its own state, so tinting does not change other users of the same
        // drawable. The icon must be non-null whenever a tint is given.
        if (iconTintColor != 0) {
            icon = icon.mutate();
            g.c(icon, iconTintColor);
        }
        setText(o.a(leftIcon, f.t(getContext(), 4), text, icon));
    }

}
