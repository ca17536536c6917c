/*
 * Keeps one shared coupon list in a singleton and derives three views from it: a filtered list for
 * the product id asked about most recently, at most one "optimal" coupon keyed by product id, and
 * the sum of all coupon money. updateCoupons is the only method that replaces the list. It
 * rebuilds the optimal map and the total, then drops the cached filter so the next
 * getCouponsByProductId call works from the new list.
 */
package com.tencent.calvaza.membership.utils

import com.tencent.calvaza.membership.domain.CouponItem

object MemberCardCouponHelper {
    /** The one shared helper, for callers that reach it as MemberCardCouponHelper.helper. */
    val helper: MemberCardCouponHelper get() = this

    @get:JvmName("couponList")
    val coupons: ArrayList<CouponItem> = ArrayList()

    private val couponsOfProductId = ArrayList<CouponItem>()

    private val optimalCoupon: HashMap<String, CouponItem> = HashMap(4)

    private var mProductIds: List<String>?= null

    private var couponSaveMoney: Int = 0

    private var curProductId: String = ""

    fun getCoupons(): List<CouponItem> {
        return coupons
    }

    private fun clearCouponsOfProductId() {
        couponsOfProductId.clear()
        curProductId = ""
    }

    /**
     * A null or blank id returns the full list. Otherwise the same cached list object is returned
     * and refilled whenever a different id is asked for. Example: A(productIds [x]) and B([]) with
     * id "y" give [B], since a coupon with no product ids counts for every product.
     */
    fun getCouponsByProductId(productId: String?): List<CouponItem> {
        if (productId == null || productId.isBlank()) {
            return coupons
        }
        // Filtering runs again only when the id changes; asking twice for the same id reuses the
        // cached result.
        if (productId != curProductId) {
            clearCouponsOfProductId()
            coupons.forEach { coupon ->
                if (coupon.productIds.isNotEmpty()) {
                    if (coupon.productIds.contains(productId)) {
                        couponsOfProductId.add(coupon)
                    }
                } else {
                    couponsOfProductId.add(coupon)
                }
            }
            curProductId = productId
        }
        return couponsOfProductId
    }

    fun getOptimalCoupon(productId: String?): CouponItem? {
        // Only assignCoupon2MemberCard writes this map, so at most one product id gives a non-null
        // result.
        return optimalCoupon[productId]
    }

    fun hasMemberCardCoupons(productId: String?): Boolean {
        return coupons.isNotEmpty() && getCouponsByProductId(productId).isNotEmpty()
    }

    fun updateCoupons(couponItems: List<CouponItem>, productIds: List<String>?) {
        coupons.clear()
        coupons.addAll(couponItems)
        mProductIds = productIds
        assignCoupon2MemberCard()
        computeCouponSaveMoney()
        // Clearing here makes the next call rebuild its filter, even for the same product id as
        // before.
        clearCouponsOfProductId()
    }

    // Only the first coupon matching one of the product ids is kept as the optimal one.
    private fun assignCoupon2MemberCard() {
        // Example: ids [p1, p2] and coupons A([p2]), B([p1]). A is scanned first and matches p2,
        // giving {p2: A}. B is never checked, so getOptimalCoupon("p1") returns null.
        optimalCoupon.clear()
        if ((mProductIds?.size ?: 0) > 0 && coupons.isNotEmpty()) {
            for (coupon in coupons) {
                if (optimalCoupon.size >= 1) {
                    break
                } else {
                    for (p in mProductIds!!) {
                        if (optimalCoupon.size >= 1) {
                            break
                        }
                        if (coupon.productIds.contains(p)) {
                            optimalCoupon[p] = coupon
                            break
                        }
                    }
                }
            }
        }
    }

    private fun computeCouponSaveMoney() {
        couponSaveMoney = 0
        coupons.forEach{
            couponSaveMoney += it.money
        }
    }
}
