// Stand-in for QMUI's QMUIAlphaViewHelper under the short name 'a_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.alpha;

import android.view.View;

public class a_2 extends QMUIAlphaViewHelper {
    public a_2(View target) { super(target); }
    public a_2(View target, float pressedAlpha, float disabledAlpha) { super(target, pressedAlpha, disabledAlpha); }
}
