/*
 * A Runnable that hides the given tips view by setting it GONE.
 */
package com.tencent.calvaza.lecture.view

import android.view.View

class DismissReaderTipsTask internal constructor(
        private val readerTipsView: MemberShipBuyItemView) : Runnable {

    override fun run() {
        readerTipsView.visibility = View.GONE
    }
}
