/*
 * A concrete buy-unit page that adds nothing of its own; its third argument becomes the base
 * class's isTrailBook.
 */
package com.tencent.calvaza.reader.container.pageview.buyUnitPage

import android.content.Context

class BuyUnitPageView(context: Context, forcePortrait: Boolean, onlyPaperBook: Boolean) :
        BaseBuyUnitPageView(context, forcePortrait, onlyPaperBook)
