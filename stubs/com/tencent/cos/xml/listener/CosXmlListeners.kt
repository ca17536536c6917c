// Stand-in for the cloud object storage SDK's listeners (the maker's SDK, not served).
package com.tencent.cos.xml.listener

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

fun interface CosXmlProgressListener {
    fun onProgress(complete: Long, target: Long)
}

interface CosXmlResultListener {
    fun onSuccess(request: CosXmlRequest, result: CosXmlResult)

    fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?)
}
