// Stand-in for QMUI's INotchInsetConsumer under the short name 'b_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

public interface b_2 extends INotchInsetConsumer {}
