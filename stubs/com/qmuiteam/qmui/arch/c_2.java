// Stand-in for QMUI's fragment base under the short name 'c_2' the callers use (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch;

import androidx.fragment.app.Fragment;

/** The fragment type a QMUIFragmentActivity reports as its current fragment. */
public abstract class c_2 extends Fragment {
}
