// Stand-in for QMUI's IWindowInsetLayout under the short name 'd_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

public interface d_2 extends IWindowInsetLayout {}
