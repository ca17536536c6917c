/*
 * Callback that stores a pencil note as a fastjson string on a ReviewWithExtra; a null review is
 * left untouched.
 */
package com.tencent.calvaza.reader.pencil

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.review.model.ReviewWithExtra

class SetPencilNoteCallback(private val penNote: PencilNote) : (ReviewWithExtra?) -> Unit {
    override fun invoke(extra: ReviewWithExtra?) {
        extra?.apply {
            pencilNote = JSON.toJSONString(penNote)
        }
    }
}
