// Stand-in for the cloud object storage SDK's CosXmlRequest and CosXmlResult (the maker's SDK, not
// served): a request names a bucket and an object path; a result carries the HTTP-like code and the
// object's access url.
package com.tencent.cos.xml.model

import com.tencent.cos.xml.listener.CosXmlProgressListener

abstract class CosXmlRequest(val bucket: String, val cosPath: String) {
    val requestHeaders: MutableMap<String, MutableList<String>> = LinkedHashMap()
    var signParams: Set<String>? = null
        private set
    var signHeaders: Set<String>? = null
        private set
    private var listener: CosXmlProgressListener? = null

    fun setRequestHeaders(key: String, value: String, isAdd: Boolean) {
        val values = requestHeaders.getOrPut(key) { ArrayList() }
        if (!isAdd) values.clear()
        values.add(value)
    }

    fun setSignParamsAndHeaders(params: Set<String>?, headers: Set<String>?) {
        signParams = params
        signHeaders = headers
    }

    fun setProgressListener(listener: CosXmlProgressListener?) {
        this.listener = listener
    }

    fun getProgressListener(): CosXmlProgressListener? = listener
}

open class CosXmlResult {
    var httpCode: Int = 0
    var httpMessage: String? = null
    var accessUrl: String = ""

    open fun printResult(): String = "$httpCode $httpMessage\n$accessUrl"
}
