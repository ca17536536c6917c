package com.tencent.calvaza.membership.model

import com.tencent.calvaza.membership.fragment.MemberShipCard

/**
 * The server's answer about one group buy (collage) of a member card: to CollageDetail (the collage
 * asked for) and to BuyCollageCard (the collage just opened or joined; an opened one carries its new
 * collageId). The card holds the collage fields: collageId, state, collagePrice, members, lackPerson,
 * collageExpiredTime.
 */
class CollageCardResult {
    var item: MemberShipCard? = null

    override fun toString(): String {
        return "CollageCardResult(item=$item)"
    }
}
