/*
 * Supplies the base info attached to upload requests as a no-argument function, each call
 * delegating to OsslogUtil.prepareBaseInfo.
 */
package com.tencent.calvaza

import com.tencent.calvaza.util.OsslogUtil
import kotlin.jvm.functions.Function0
import moai.osslog.upload.UploadRequest

object BaseInfoProvider : Function0<UploadRequest.BaseInfo> {
    override fun invoke(): UploadRequest.BaseInfo {
        return OsslogUtil.prepareBaseInfo()
    }
}
