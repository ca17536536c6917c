/*
 * Maps a NormalCommentViewModule to its commentId, so it can serve as a CharSequence key selector.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.read.comment.vm.NormalCommentViewModule

internal object DoubleLevelSubCommentIdSelector : (NormalCommentViewModule) -> CharSequence {

    override fun invoke(it: NormalCommentViewModule): CharSequence {
        return it.commentId
    }

}
