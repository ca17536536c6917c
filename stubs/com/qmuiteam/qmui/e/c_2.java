// Stand-in for QMUI's QMUILinkTouchMovementMethod under the short name 'e.c_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.e;

import android.text.method.MovementMethod;

public class c_2 extends com.qmuiteam.qmui.link.QMUILinkTouchMovementMethod {
    private static c_2 sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) sInstance = new c_2();
        return sInstance;
    }
}
