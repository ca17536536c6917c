/*
 * A styled button that reads textStyle (default 3), buttonType and radius from the WRButton
 * attributes when it is built. It applies the text style through TextTools and the button type
 * through setButtonType, then forces the default bold typeface and turns off the base class's
 * alpha dimming on press and disable. setButtonType records the type and, for each known type,
 * sets a text color and, except for BUTTON_TYPE_NORMAL, a freshly built background drawable with
 * the given corner radius. onMeasure caps both measure specs with optional maximum sizes kept in
 * this class.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.qmuiteam.qmui.util.QMUISpanHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.tencent.calvaza.font.TextTools;
import com.tencent.calvaza.ui.R;
import com.tencent.calvaza.util.UIUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WRButton extends QMUIAlphaButton implements iWRTextViewManager {

    /**
     * Size caps in pixels, applied only in onMeasure; 0, the default, means no cap.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;

    /**
     * Overwritten in init from the buttonType attribute, then by every later setButtonType call.
     */
    private int mButtonType = BUTTON_TYPE_NORMAL;

    public static final int BUTTON_TYPE_NORMAL = 0;
    public static final int BUTTON_TYPE_WHITE = 2;

    public static final int BUTTON_TYPE_THEME_GRAY = 4;
    public static final int BUTTON_TYPE_GOLDEN = 5;
    public static final int BUTTON_TYPE_GRAY_WITH_BORDER = 6;
    public static final int BUTTON_TYPE_GHOST = 3;
    public static final int BUTTON_TYPE_WHITE_WITH_BORDER = 8;
    public static final int BUTTON_TYPE_GHOST_GRAY = 7;

    /**
     * The two shorter constructors pass R.attr.WRButtonStyle as the default style attribute. All
     * three values are read before recycle(), after which the TypedArray must not be touched.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WRButton, defStyleAttr, 0);
        final int textStyle = attributes.getInteger(R.styleable.WRButton_textStyle, 3);
        final int buttonType = attributes.getInteger(R.styleable.WRButton_buttonType, BUTTON_TYPE_NORMAL);
        final int radius = attributes.getDimensionPixelSize(R.styleable.WRButton_radius, 0);
        attributes.recycle();

        setTextStyle(textStyle);
        setButtonType(buttonType, radius);
        // Runs after setTextStyle, so the button ends with the default bold typeface whatever
        // setTextStyle applied before it.
        setTypeface(Typeface.DEFAULT_BOLD);
        this.setChangeAlphaWhenPress(false);
        this.setChangeAlphaWhenDisable(false);
    }

    public WRButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public WRButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, R.attr.WRButtonStyle);
    }

    public WRButton(Context context) {
        super(context);
        init(context, null, R.attr.WRButtonStyle);
    }

    /**
     * Only a spec whose size exceeds mMaxHeight is changed: AT_MOST stays AT_MOST, while EXACTLY
     * and UNSPECIFIED both become EXACTLY at the cap. Example with mMaxHeight 100: AT_MOST 300
     * gives AT_MOST 100, EXACTLY 300 gives EXACTLY 100, and AT_MOST 80 is returned unchanged.
     */
    public int getMeasuredHeightSpec(int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        if (mMaxHeight > 0) {
            if (MeasureSpec.getSize(heightMeasureSpec) > mMaxHeight) {
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
                } else {
                    heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
                }
            }
        }
        return heightSpec;
    }

    /**
     * Same rule as the height version, using mMaxWidth; with mMaxWidth 0 the spec is always
     * returned as is.
     */
    public int getMeasuredWidthSpec(int widthMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        if (mMaxWidth > 0) {
            if (MeasureSpec.getSize(widthMeasureSpec) > mMaxWidth) {
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                    widthSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST);
                } else {
                    widthSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
                }
            }
        }
        return widthSpec;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(getMeasuredWidthSpec(widthMeasureSpec), getMeasuredHeightSpec(heightMeasureSpec));
    }

    public enum Size {
        SIZE_SMALL, SIZE_LARGE
    }


    /**
     * 设置按钮类型
     *
     * @param type 支持的类型
     */
    public void setButtonType(@ButtonType int type) {
        // With radius 0 the drawable-building branches set a zero corner radius and leave the
        // drawable's bounds-based radius setting as it was.
        setButtonType(type, 0);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // The cap is stored here and not passed to the TextView implementation; it takes effect
        // only in onMeasure, so requestLayout is needed for a new value to be measured.
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        // Stored only here, like mMaxHeight; requestLayout makes onMeasure apply the new width
        // cap.
        mMaxWidth = maxWidth;
        requestLayout();
    }

    @Override
    public void setTextStyle(int textStyle) {
        TextTools.setTextStyle(textStyle, this);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BUTTON_TYPE_NORMAL,
            BUTTON_TYPE_WHITE,
            BUTTON_TYPE_WHITE_WITH_BORDER,
            BUTTON_TYPE_GHOST,
            BUTTON_TYPE_THEME_GRAY,
            BUTTON_TYPE_GOLDEN,
            BUTTON_TYPE_GRAY_WITH_BORDER,
            BUTTON_TYPE_GHOST_GRAY})
    public @interface ButtonType {
    }

    /**
     * A colorTint of 0 means no tint, and the icon is used as given. Otherwise mutate() gives the
     * icon its own state, so the tint does not spread to other drawables sharing that state. The
     * icon goes before the text when atBegin is true and after it otherwise, with 4dp between
     * them.
     */
    public void setTextWithIcon(boolean atBegin, String text, Drawable icon, int colorTint) {
        Drawable finalIcon = icon;
        if (colorTint != 0) {
            finalIcon = icon.mutate();
            QMUIDrawableHelper.setDrawableTintColor(finalIcon, colorTint);
        }
        setText(QMUISpanHelper.generateSideIconText(atBegin, QMUIDisplayHelper.dp2px(getContext(), 4), text, finalIcon));
    }

    /**
     * 设置按钮类型
     *
     * @param type   类型
     * @param radius 圆角
     */
    /** The type last set with setButtonType (BUTTON_TYPE_NORMAL until then). */
    @ButtonType
    public int getButtonType() {
        return mButtonType;
    }

    /**
     * mButtonType is stored for any value, but only the listed types change the look, and an
     * unknown value changes nothing else. BUTTON_TYPE_NORMAL sets only the text color and keeps
     * whatever background the view already has. For the other types, a radius above 0 also calls
     * setIsRadiusAdjustBounds(false), so the drawable keeps the given radius rather than deriving
     * it from its bounds.
     */
    public void setButtonType(@ButtonType int type, int radius) {
        mButtonType = type;
        if (type == BUTTON_TYPE_NORMAL) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else if (type == BUTTON_TYPE_WHITE) {
            QMUIRoundButtonDrawable whiteBackground = UIUtil.DrawableTools.getCommonThemeButtonBackgroundDrawable(ContextCompat.getColor(getContext(), R.color.config_color_white));
            whiteBackground.setCornerRadius(radius);
            if (radius > 0) {
                whiteBackground.setIsRadiusAdjustBounds(false);
            }
            setBackground(whiteBackground);
            setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else if (type == BUTTON_TYPE_WHITE_WITH_BORDER) {
            // The radius goes straight to the helper here, so this branch does not call
            // setCornerRadius itself.
            setBackground(UIUtil.DrawableTools.getCommonButtonBackgroundDrawable(getContext(), true, radius));
            // The only type whose text color comes from a ColorStateList resource, so it can
            // change with view state.
            setTextColor(ContextCompat.getColorStateList(getContext(), R.color.eink_s_normal_text_color));
        } else if (type == BUTTON_TYPE_GHOST) {
            QMUIRoundButtonDrawable ghostBackground = UIUtil.DrawableTools.getCommonGhostButtonDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.config_color_white));
            ghostBackground.setCornerRadius(radius);
            if (radius > 0) {
                ghostBackground.setIsRadiusAdjustBounds(false);
            }
            setBackground(ghostBackground);
            setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else if (type == BUTTON_TYPE_THEME_GRAY) {
            // Built directly rather than through UIUtil: a plain fill with white text.
            QMUIRoundButtonDrawable grayBackground = new QMUIRoundButtonDrawable();
            grayBackground.setColor(ContextCompat.getColor(getContext(), R.color.config_color_25_white));
            grayBackground.setCornerRadius(radius);
            if (radius > 0) {
                grayBackground.setIsRadiusAdjustBounds(false);
            }
            setBackground(grayBackground);
            setTextColor(ContextCompat.getColor(getContext(), R.color.config_color_white));
        } else if (type == BUTTON_TYPE_GOLDEN) {
            QMUIRoundButtonDrawable goldBackground = UIUtil.DrawableTools.getCommonGoldenButtonDrawable(getContext());
            goldBackground.setCornerRadius(radius);
            if (radius > 0) {
                goldBackground.setIsRadiusAdjustBounds(false);
            }
            setBackground(goldBackground);
            setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else if (type == BUTTON_TYPE_GRAY_WITH_BORDER) {
            QMUIRoundButtonDrawable grayBorderBackground = new QMUIRoundButtonDrawable();
            grayBorderBackground.setColor(ContextCompat.getColor(getContext(), R.color.config_color_75_white));
            grayBorderBackground.setCornerRadius(radius);
            // A 1dp black outline around the fill.
            grayBorderBackground.setStrokeData(QMUIDisplayHelper.dp2px(getContext(), 1), ColorStateList.valueOf(ContextCompat.getColor(getContext(),R.color.black)));
            if (radius > 0) {
                grayBorderBackground.setIsRadiusAdjustBounds(false);
            }
            setBackground(grayBorderBackground);
            setTextColor(ContextCompat.getColor(getContext(), R.color.config_color_gray_3));
        } else if (type == BUTTON_TYPE_GHOST_GRAY) {
            QMUIRoundButtonDrawable grayBorderBackground = new QMUIRoundButtonDrawable();
            // Same shape and outline as BUTTON_TYPE_GRAY_WITH_BORDER, but with a transparent fill.
            grayBorderBackground.setColor(Color.TRANSPARENT);
            grayBorderBackground.setCornerRadius(radius);
            grayBorderBackground.setStrokeData(QMUIDisplayHelper.dp2px(getContext(), 1), ColorStateList.valueOf(ContextCompat.getColor(getContext(),R.color.black)));
            if (radius > 0) {
                grayBorderBackground.setIsRadiusAdjustBounds(false);
            }
            setBackground(grayBorderBackground);
            setTextColor(ContextCompat.getColor(getContext(), R.color.config_color_gray_3));
        }
    }
}
