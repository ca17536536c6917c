/*
 * Extends a consume record with two MemberCardHistory slots, one for a collage card and one for a
 * member card. Each slot is set and read on its own through plain accessors, and starts null until
 * its setter runs.
 */
package com.tencent.calvaza.pay.model;

import com.tencent.calvaza.model.domain.ConsumeRecord;
import com.tencent.calvaza.model.domain.MemberCardHistory;

public class ConsumeRecordItem extends ConsumeRecord {
    private MemberCardHistory collageCard;
    private MemberCardHistory memberCard;

    public MemberCardHistory getMemberCard() {
        return memberCard;
    }

    public MemberCardHistory getCollageCard() {
        return collageCard;
    }

    public void setMemberCard(MemberCardHistory memberCard) {
        this.memberCard = memberCard;
    }

    public void setCollageCard(MemberCardHistory collageCard) {
        this.collageCard = collageCard;
    }
}
