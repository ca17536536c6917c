/*
 * Wraps the paid-info response; JSON key pay_appmsg_infos maps to result.
 */
package com.tencent.calvaza.mplistservice.domain

import com.alibaba.fastjson.annotation.JSONField

class MpPaidInfoList {

    @JSONField(name = "pay_appmsg_infos")
    var result: List<MpPaidInfo>? = null
}
