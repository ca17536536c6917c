// Stand-in for QMUI's round-button drawable under the short name a (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.roundwidget;

/** The round-button drawable; a(b) is the short name of setIsRadiusAdjustBounds. */
public class a extends QMUIRoundButtonDrawable {
    public a() { super(); }
    public void a(boolean isRadiusAdjustBounds) { setIsRadiusAdjustBounds(isRadiusAdjustBounds); }
    /** a(width, colors) is the short name of setStrokeData. */
    public void a(int width, android.content.res.ColorStateList colors) { setStrokeData(width, colors); }
    /** a(colors) is the short name of setBgData. */
    public void a(android.content.res.ColorStateList colors) { setBgData(colors); }
}
