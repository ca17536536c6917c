/*
 * Extends the consume-history record with one flag that records whether its state changed.
 */
package com.tencent.calvaza.membership.model

import com.tencent.calvaza.model.domain.MemberCardConsumeHis

class MemberCardBuyHistory : MemberCardConsumeHis() {

    var isStateChanged: Boolean = false
}
