// Stand-in for QMUI's QMUIAlphaViewHelper under the short name 'a' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.alpha;

import android.view.View;

public class a extends QMUIAlphaViewHelper {
    public a(View target) { super(target); }
    public a(View target, float pressedAlpha, float disabledAlpha) { super(target, pressedAlpha, disabledAlpha); }
}
