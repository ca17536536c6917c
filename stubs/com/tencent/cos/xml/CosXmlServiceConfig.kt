// Stand-in for the cloud object storage SDK's CosXmlServiceConfig (the maker's SDK, not served): the
// region and scheme of the service; the local store uses them only to form access urls.
package com.tencent.cos.xml

class CosXmlServiceConfig private constructor(val region: String?, val isHttps: Boolean) {
    val protocol: String get() = if (isHttps) "https" else "http"

    class Builder {
        private var region: String? = null
        private var https = false

        fun setRegion(region: String?): Builder = apply { this.region = region }

        fun isHttps(isHttps: Boolean): Builder = apply { https = isHttps }

        fun builder(): CosXmlServiceConfig = CosXmlServiceConfig(region, https)
    }
}
