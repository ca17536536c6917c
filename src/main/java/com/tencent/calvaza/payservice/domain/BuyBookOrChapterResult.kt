package com.tencent.calvaza.payservice.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class BuyBookOrChapterResult : BooleanResult() {
	/**
	 * Amounts here are Float, while AccountBalance holds Double values.
	 */
	var price = 0.0f
	var balance = 0.0f
	var giftBalance = 0.0f

	/**
	 * The coupon packet the purchase brought (to share), as the server sends it with the result;
	 * empty when none came.
	 */
	var couponPacket: com.tencent.calvaza.membership.model.CouponPacket = com.tencent.calvaza.membership.model.CouponPacket()
}
