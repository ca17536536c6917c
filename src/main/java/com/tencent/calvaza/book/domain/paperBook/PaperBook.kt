/*
 * Aggregates a paper book's sku, price, tag, product, freight and label data. cloneFrom merges
 * another instance into this one, and the companion builds a chopper page URL from book and sku
 * ids.
 */
package com.tencent.calvaza.book.domain.paperBook

class PaperBook {
    var skuId: String? = null
    var priceInfo: PriceInfo? = null
    var tag: String? = null
    var jdInfo: JdInfo? = null
    var freightInfo: FreightInfo? = null
    var labels: List<Label>? = null
    var chopper: Int? = null                      //纸书通码

    /**
     * Falls back to the fixed label when tag is null or empty, e.g. tag "" yields 收藏纸书.
     */
    val bookTag: String
        get() = if (tag == null || tag!!.isEmpty()) "收藏纸书" else tag!!

    /**
     * Copies only non-null fields, so nulls in paperInfo never clear existing values; nested
     * objects and the list are shared by reference, not copied.
     */
    fun cloneFrom(paperInfo: PaperBook) {
        if (paperInfo.skuId != null) {
            skuId = paperInfo.skuId
        }
        if (paperInfo.priceInfo != null) {
            priceInfo = paperInfo.priceInfo
        }
        if (paperInfo.tag != null) {
            tag = paperInfo.tag
        }
        if (paperInfo.jdInfo != null) {
            jdInfo = paperInfo.jdInfo
        }
        if (paperInfo.freightInfo != null) {
            freightInfo = paperInfo.freightInfo
        }
        if (paperInfo.labels != null) {
            labels = paperInfo.labels
        }
        if (paperInfo.chopper != null) {
            chopper = paperInfo.chopper
        }
    }

    companion object {
        val JD_BIG_URL_PREFIX = "http://img13.360buyimg.com/n1/"
        val JD_URL_PREFIX = "http://img13.360buyimg.com/n2/"

        /**
         * Values are inserted without encoding; skuId s1, bookId b1, from shelf give
         * ?skuId=s1&bookId=b1&source=shelf, and %23 encodes '#'.
         */
        fun getChopperUrl(bookId: String, skuId: String, from: String) = "https://bookapp.example/chopper" +
                "?skuId=$skuId" +
                "&bookId=$bookId" +
                "&source=$from" + "&isAnimateNavBarBackground=1" +
                "&isShowNavBarShadow=0" +
                "&isStatusbarLight=1" +
                "&backgroundColor=%23009AF7" +
                "&navBarTintColor=%23ffffff" +
                "&navBarTitleColor=%23ffffff" +
                "&navBarBackgroundColor=%23009AF7"

    }

    override fun toString(): String {
        return "skuId:" + skuId + ", tag:" + tag + ", priceInfo:" + priceInfo + " freightInfo:" + freightInfo + " label:" + labels + " chopper:" + chopper
    }
}
