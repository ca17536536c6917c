/*
 * Top-bar back button handler that pops the fragment back stack on click.
 */
package com.tencent.calvaza.fm.fragment

import android.view.View

internal class TopBarBackClickListener(private val fragment: BaseFMFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.popBackStack()
    }

}
