/*
 * Log item of type 4 with a name the caller chooses. toString joins type, name, msg, version and
 * range, and prints null for missing values.
 */
package com.tencent.calvaza.app

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.appservice.domain.CGILogItem

@StabilityInferred(parameters = 0)
class RangeErrorLogItem(name: String, val msg: String?, val version: String?, val range: String?) : CGILogItem(4, name) {
    override fun toString(): String {
        return "t:$type,nam:$name,msg:$msg,version:$version,range:$range"
    }
}
