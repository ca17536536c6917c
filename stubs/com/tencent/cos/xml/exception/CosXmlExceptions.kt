// Stand-in for the cloud object storage SDK's CosXmlClientException and CosXmlServiceException (the
// maker's SDK, not served): client-side and service-side failures of the local store.
package com.tencent.cos.xml.exception

import com.tencent.qcloud.core.common.QCloudClientException

open class CosXmlClientException(message: String?, cause: Throwable? = null) : QCloudClientException(message, cause)

open class CosXmlServiceException(
    message: String?,
    val statusCode: Int = 404,
    val errorCode: String? = null
) : Exception(message)
