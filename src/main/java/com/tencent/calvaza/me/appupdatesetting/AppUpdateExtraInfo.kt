/*
 * Extra app-update info that fastjson fills through the annotated setters; absent keys keep the
 * defaults.
 */
package com.tencent.calvaza.me.appupdatesetting

import com.alibaba.fastjson.annotation.JSONField

class AppUpdateExtraInfo {
    /**
     * Each JSON key is bound to the setter, so fastjson reads "urlType" into the differently named
     * property.
     */
    @set:JSONField(name = "urlType")
    var updateUrlType: Int = 0

    @set:JSONField(name = "packageSize")
    var updatePackageSize: String? = null

    @set:JSONField(name = "system")
    var updateSystem: Boolean = false

    override fun toString(): String {
        return "AppUpdateExtraInfo(urlType=$updateUrlType, packageSize=$updatePackageSize, system=$updateSystem)"
    }
}
