/*
 * Extends the consume-history record with three optional card-history references (member, collage
 * and gift), each null until set.
 */
package com.tencent.calvaza.membership.model

import com.tencent.calvaza.model.domain.MemberCardConsumeHis
import com.tencent.calvaza.model.domain.MemberCardHistory

class MemberCardConsumeItem : MemberCardConsumeHis() {
    var memberCard: MemberCardHistory? = null
    var collageCard: MemberCardHistory? = null
    var giftCard: MemberCardHistory? = null
}
