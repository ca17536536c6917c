/*
 * Response holder for getMpReviewIdByUrl, carrying nullable MpUrl entries.
 */
package com.tencent.calvaza.review.mp.model

import com.tencent.calvaza.mplistservice.domain.MpUrl

public class MpReviewIds() {
   public final var reviewIds: List<MpUrl>? = null
}
