/*
 * Wraps a fixed fragment as a producer that always returns it.
 */
package com.tencent.calvaza.reader.recommend

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
