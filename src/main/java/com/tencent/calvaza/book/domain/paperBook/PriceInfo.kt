/*
 * Price figures as nullable ints plus optional card pricing; toString shows only price and
 * marketPrice.
 */
package com.tencent.calvaza.book.domain.paperBook

class PriceInfo {
    var originalPrice: Int? = null                   //不打折时的原价
    var price: Int? = null                 //实售价格
    var mcardInfo: CardInfo? = null
    var marketPrice: Int? = null            //优惠价格

    override fun toString() = "price:" + price + " marketPrice:" + marketPrice
}
