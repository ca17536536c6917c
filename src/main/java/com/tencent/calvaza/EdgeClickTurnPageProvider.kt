/*
 * Returns the current TurnPageConfig.edgeClickTurnPage flag each time it is called.
 */
package com.tencent.calvaza

import com.tencent.calvaza.reader.container.touchHandler.TurnPageConfig
import kotlin.jvm.functions.Function0

object EdgeClickTurnPageProvider : Function0<Boolean> {
    override fun invoke(): Boolean {
        return TurnPageConfig.edgeClickTurnPage
    }
}
