// Stand-in for QMUI's QMUITab (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.tab;

import android.graphics.Typeface;
import android.view.Gravity;

/** One tab's model: text, sizes, colours, typefaces, gravity and width weight. a(text)/f(text) are short names of setText. */
public class QMUITab {
    CharSequence text;
    int normalTextSize;
    int selectedTextSize;
    int normalColor;
    int selectedColor;
    Typeface normalTypeface;
    Typeface selectedTypeface;
    int gravity = Gravity.CENTER;
    float leftSpaceWeight = 0f;
    float rightSpaceWeight = 0f;
    int iconPosition = 0;
    /** Drawn beside the text, on the side iconPosition names (0 left, 1 top, 2 right, 3 bottom). */
    android.graphics.drawable.Drawable normalIcon;
    CharSequence contentDescription;

    QMUITab(CharSequence text) { this.text = text; }

    public CharSequence getText() { return text; }
    public void setText(CharSequence text) { this.text = text; }
    public void f(CharSequence text) { setText(text); }
    public void a(CharSequence text) { setText(text); }

    public int getNormalTextSize() { return normalTextSize; }
    public int getSelectedTextSize() { return selectedTextSize; }
    public int getNormalColor() { return normalColor; }
    public int getSelectColor() { return selectedColor; }
    public int getGravity() { return gravity; }
    public android.graphics.drawable.Drawable getNormalIcon() { return normalIcon; }
    public void setGravity(int gravity) { this.gravity = gravity; }

    /** Space weights on either side of the tab's content. */
    public void setSpaceWeight(float leftWeight, float rightWeight) { leftSpaceWeight = leftWeight; rightSpaceWeight = rightWeight; }
    public void a(float leftWeight, float rightWeight) { setSpaceWeight(leftWeight, rightWeight); }

    public CharSequence getContentDescription() { return contentDescription != null ? contentDescription : text; }
    public void setContentDescription(CharSequence description) { contentDescription = description; }
}
