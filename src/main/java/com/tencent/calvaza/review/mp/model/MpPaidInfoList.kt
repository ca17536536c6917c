/*
 * Response wrapper whose result list is read from pay_appmsg_infos.
 */
package com.tencent.calvaza.review.mp.model

import com.alibaba.fastjson.annotation.JSONField

public class MpPaidInfoList() {
   @JSONField(name = "pay_appmsg_infos")
   public final var result: List<MpPaidInfo>? = null
}
