/*
 * A `WRTextView` subclass that adds no behaviour of its own.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import com.tencent.calvaza.ui.base.WRTextView

class ReaderPopupDebugView(context: Context) : WRTextView(context) {
}
