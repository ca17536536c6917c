/*
 * Empty View subclass that paddingZone builds as a blank layout zone.
 */
package com.tencent.calvaza.reader.container.pageview.recommendpage

import android.content.Context
import android.view.View

class PaddingView(content: Context) : View(content) {
}
