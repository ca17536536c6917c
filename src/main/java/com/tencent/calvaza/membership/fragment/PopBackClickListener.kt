/*
 * Pops the member card fragment off the back stack when its view is clicked.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View

internal class PopBackClickListener(private val fragment: MemberCardFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.popBackStack()
    }
}
