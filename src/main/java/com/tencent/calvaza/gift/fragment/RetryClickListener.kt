/*
 * Retry click that renders the fragment again with argument 0, reaching it through the error
 * handler.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View

internal class RetryClickListener(private val handler: RenderErrorHandler): View.OnClickListener {
    override fun onClick(v: View?) {
        handler.fragment.render(0)
    }
}
