/*
 * Share target whose doShare only records the shared picture type. The share then ends without
 * using its arguments or the wrapped timeline target.
 */
package com.tencent.calvaza.reader.plugin.share.target

import android.content.Context
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.view.ReviewSharePicture

class MpShareToBookMarkImage(val shareToTimeline: MpShareToTimeline) : MPShareTextTarget {

    override fun doShare(context: Context, review: Review, start: Int, end: Int, book: Book, text: String) {
        ReviewSharePicture.currentSharePicType = 8
    }

    override fun titleResId(): Int {
        return R.string.pic_share
    }

}
