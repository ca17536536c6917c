/*
 * Passes its context and both flags unchanged to BasePayPageView, adding nothing else.
 */
package com.tencent.calvaza.reader.container.pageview.paypage

import android.content.Context

class PayPageView(context: Context, onlyPaperBook : Boolean, isUnitBuyBook:Boolean) : BasePayPageView(context, onlyPaperBook, isUnitBuyBook)
