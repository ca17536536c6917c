// Stand-in for QMUI's shared decelerate interpolator under the short name 'a.e' the callers use
// (the maker's library, not served): written from the project's callers (StoryFeedTipView's
// 160 ms grow-and-fade-in, which eases out).
package com.qmuiteam.qmui.a

import android.view.animation.Interpolator
import com.qmuiteam.qmui.QMUIInterpolatorStaticHolder

object e : Interpolator by QMUIInterpolatorStaticHolder.DECELERATE_INTERPOLATOR
