package com.tencent.calvaza.reader.container.pageview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/**
 * The background BasePageView installs while a page's full-page images are still loading: the
 * plain white of an e-ink page. BasePageView keeps any background set meanwhile and restores it
 * once loading finishes (hideHideLoadingView).
 */
class PageLoadingBackground : ColorDrawable(Color.WHITE)
