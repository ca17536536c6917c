// Stand-in for the performance monitor's PoolProvider (the maker's SDK, not served): one recycling pool of a
// given size for a class of pooled objects.
package com.tencent.rmonitor.looper.meta

import com.tencent.bugly.common.utils.RecyclablePool

class PoolProvider(clazz: Class<out RecyclablePool.Recyclable>, size: Int) {
    val pool: RecyclablePool = RecyclablePool(clazz, size)
}
