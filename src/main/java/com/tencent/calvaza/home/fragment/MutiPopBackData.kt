/*
 * Pairs a fragment class with a request code as one immutable value.
 */
package com.tencent.calvaza.home.fragment

import com.qmuiteam.qmui.arch.QMUIFragment

data class MutiPopBackData(
        val fromFragment: Class<out QMUIFragment>,
        val requestCode: Int)
