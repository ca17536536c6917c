package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.getLoginStatusScopeNullable
import com.tencent.calvaza.ds.mp.MpListType
import kotlinx.coroutines.launch

fun WRAudioUtils.createMpPlayActionLaunched(
    bookId: String,
    modelName: String?,
    reviewId: String?,
    posInChar: Int?,
    relatedPos: Int,
    mpListType: MpListType?,
    checkProgress: Boolean
) {
    // Returns at once. With no login-status scope, nothing is launched and the play request is
    // silently dropped.
    getLoginStatusScopeNullable()?.launch {
        createMpPlayAction(bookId, modelName, reviewId, posInChar, relatedPos, mpListType, checkProgress)
    }
}

/**
 * The action run once the voice's offline resources are loaded: it starts the same play request
 * again through createMpPlayActionLaunched.
 */
internal fun WRAudioUtils.mpLoadedAction(
    bookId: String,
    modelName: String?,
    reviewId: String?,
    posInChar: Int?,
    relatedPos: Int,
    mpListType: MpListType?,
    checkProgress: Boolean
): () -> Unit = {
    createMpPlayActionLaunched(bookId, modelName, reviewId, posInChar, relatedPos, mpListType, checkProgress)
}
