/*
 * A plain `View` subclass with no behaviour beyond `View`'s own.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View

class ReaderPopupLoadingView(context: Context) : View(context) {
}
