/*
 * Forwards an OverFreqInterceptor.RecentUrlRes result to WRBusCollect.logPerformance under the
 * fixed key "-2014".
 */
package com.tencent.calvaza

import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.network.interceptor.OverFreqInterceptor

internal fun initRecordUrlResult(res: OverFreqInterceptor.RecentUrlRes) {
    // Both counts are converted with toLong before logging, and each path or URL follows its count
    // in the same order.
    WRBusCollect.logPerformance("-2014", res.mostPathCount.toLong(), res.mostUrlCount.toLong(), res.mostPath, res.mostUrl, res.costTime)
}
