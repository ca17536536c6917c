// Stand-in for QMUI's QMUIRoundButtonDrawable (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.roundwidget;

/** The round-button drawable under its full name; the behaviour is in {@link a_2}, whose short names callers also use. */
public class QMUIRoundButtonDrawable extends a_2 {
    public QMUIRoundButtonDrawable() { super(); }
}
