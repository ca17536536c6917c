/*
 * Records a logout event in the log collector and takes no input.
 */
package com.tencent.calvaza

import com.tencent.calvaza.util.log.osslog.OsslogCollect

object OsslogLogOutAction: () -> Unit {
    override fun invoke() {
        OsslogCollect.logLogOut()
    }
}
