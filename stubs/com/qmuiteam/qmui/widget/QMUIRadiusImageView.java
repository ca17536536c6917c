// Stand-in for QMUI's QMUIRadiusImageView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The older rounded image view: corner radius or circle with a border. Drawn the same way as
 * QMUIRadiusImageView2; a(circle) is the short name of setCircle.
 */
public class QMUIRadiusImageView extends QMUIRadiusImageView2 {
    public QMUIRadiusImageView(Context context) { this(context, null); }
    public QMUIRadiusImageView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void a(boolean isCircle) { setCircle(isCircle); }
    public void setCornerRadius(int radius) { setRadius(radius); }
    /** Short name of setCornerRadius (the book detail sets its MP cover corners with it). */
    public void dO(int radius) { setCornerRadius(radius); }
    public int getCornerRadius() { return getRadius(); }
}
