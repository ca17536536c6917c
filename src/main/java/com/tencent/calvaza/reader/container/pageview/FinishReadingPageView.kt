/*
 * Concrete subclass of BaseFinishReadingPageView that adds only constructors.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.util.AttributeSet

/**
 * JvmOverloads also emits a Context-only constructor that passes null attrs.
 */
class FinishReadingPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseFinishReadingPageView(context, attrs)
