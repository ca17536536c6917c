/*
 * Plain holder for one URL's paid status, fee and content.
 */
package com.tencent.calvaza.review.mp.model

public class MpPaidInfo() {
   public final var isPaid: Boolean = false

   public final var content: String = ""

   public final var fee: Int = 0

   public final var url: String = ""
}
