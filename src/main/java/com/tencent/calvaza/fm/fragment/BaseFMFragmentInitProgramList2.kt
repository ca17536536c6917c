/*
 * Collapses the program list's bottom sheet on click, and does nothing when the fragment has no
 * bottom sheet behavior.
 */
package com.tencent.calvaza.fm.fragment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BaseFMFragmentInitProgramList2(private val fragment: BaseFMFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}
