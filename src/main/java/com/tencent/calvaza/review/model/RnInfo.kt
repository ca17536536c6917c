/*
 * Holds bundle name, bin and meta strings plus a cached height that defaults to -1.
 */
package com.tencent.calvaza.review.model

class RnInfo {
    var bundleName: String = ""
    var bin: String = ""
    var meta: String = ""
    var localCacheHeight: Int = -1
}
