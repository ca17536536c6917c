// Stand-in for QMUI's QMUITabBuilder (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Builds QMUITabs with the segment's defaults. Short names kept by the callers: a(text)/h(text) = setText,
 * j(normal, selected) = setTypeface, a(context) = build.
 */
public class QMUITabBuilder {
    private CharSequence text;
    private int normalTextSize = -1;
    private int selectedTextSize = -1;
    private int normalColor = 0xFF666666;
    private int selectedColor = Color.BLACK;
    private Typeface normalTypeface;
    private Typeface selectedTypeface;
    private int gravity = Gravity.CENTER;
    private int iconPosition = 0;
    private boolean dynamicChangeIconColor = true;
    private boolean skinChangeWithTintColor = true;
    private android.graphics.drawable.Drawable normalDrawable;

    public QMUITabBuilder() { }

    QMUITabBuilder(QMUITabBuilder other) {
        text = other.text; normalTextSize = other.normalTextSize; selectedTextSize = other.selectedTextSize;
        normalColor = other.normalColor; selectedColor = other.selectedColor; normalTypeface = other.normalTypeface;
        selectedTypeface = other.selectedTypeface; gravity = other.gravity; iconPosition = other.iconPosition;
        dynamicChangeIconColor = other.dynamicChangeIconColor; skinChangeWithTintColor = other.skinChangeWithTintColor;
        normalDrawable = other.normalDrawable;
    }

    public QMUITabBuilder setText(CharSequence text) { this.text = text; return this; }
    public QMUITabBuilder a(CharSequence text) { return setText(text); }
    public QMUITabBuilder h(CharSequence text) { return setText(text); }
    public QMUITabBuilder setTextSize(int normalTextSize, int selectedTextSize) { this.normalTextSize = normalTextSize; this.selectedTextSize = selectedTextSize; return this; }
    public QMUITabBuilder setNormalColor(int color) { normalColor = color; return this; }
    public QMUITabBuilder setSelectColor(int color) { selectedColor = color; return this; }
    public QMUITabBuilder setColor(int normalColor, int selectedColor) { this.normalColor = normalColor; this.selectedColor = selectedColor; return this; }
    public QMUITabBuilder setTypeface(Typeface normalTypeface, Typeface selectedTypeface) { this.normalTypeface = normalTypeface; this.selectedTypeface = selectedTypeface; return this; }
    public QMUITabBuilder j(Typeface normalTypeface, Typeface selectedTypeface) { return setTypeface(normalTypeface, selectedTypeface); }
    public QMUITabBuilder setGravity(int gravity) { this.gravity = gravity; return this; }
    public QMUITabBuilder setIconPosition(int iconPosition) { this.iconPosition = iconPosition; return this; }
    public QMUITabBuilder setNormalDrawable(android.graphics.drawable.Drawable drawable) { this.normalDrawable = drawable; return this; }
    public QMUITabBuilder setDynamicChangeIconColor(boolean dynamic) { dynamicChangeIconColor = dynamic; return this; }
    public QMUITabBuilder skinChangeWithTintColor(boolean change) { skinChangeWithTintColor = change; return this; }

    /**
     * dynamicChangeIconColor and skinChangeWithTintColor are copied between builders but never
     * passed to the built tab in this stub, unlike QMUI, whose built tab keeps them for tinting
     * its icon and for skinning.
     */
    public QMUITab build(Context context) {
        QMUITab tab = new QMUITab(text);
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        tab.normalTextSize = normalTextSize > 0 ? normalTextSize : defaultSize;
        tab.selectedTextSize = selectedTextSize > 0 ? selectedTextSize : tab.normalTextSize;
        tab.normalColor = normalColor;
        tab.selectedColor = selectedColor;
        tab.normalTypeface = normalTypeface;
        tab.selectedTypeface = selectedTypeface;
        tab.gravity = gravity;
        tab.iconPosition = iconPosition;
        tab.normalIcon = normalDrawable;
        return tab;
    }

    public QMUITab a(Context context) { return build(context); }
}
