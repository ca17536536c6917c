/*
 * Singleton factory that returns a new, empty Bundle on every call.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.os.Bundle

internal object ReuseBundleFactory : () -> Bundle {
    override fun invoke(): Bundle = Bundle()
}
