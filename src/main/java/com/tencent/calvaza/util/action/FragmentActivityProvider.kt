/*
 * Supplies a FragmentActivity to implementers; the value may be null.
 */
package com.tencent.calvaza.util.action

import androidx.fragment.app.FragmentActivity

interface FragmentActivityProvider {
    val activity: FragmentActivity?
}
