package com.tencent.calvaza.ui.loopbanner;

/**
 * The banner pager helper under the package of the older banner view, which uses it without an
 * import: the same helper as ui.loopbanner.helper's.
 */
public class LoopBannerScaleHelper extends com.tencent.calvaza.ui.loopbanner.helper.LoopBannerScaleHelper {
}
