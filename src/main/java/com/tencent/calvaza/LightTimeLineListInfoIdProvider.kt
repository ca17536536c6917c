/*
 * Produces the list info id for the light timeline list through LightTimeLineList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.lighttimelineservice.model.LightTimeLineList

object LightTimeLineListInfoIdProvider : () -> String {
    override fun invoke(): String = LightTimeLineList.generateListInfoId()
}
