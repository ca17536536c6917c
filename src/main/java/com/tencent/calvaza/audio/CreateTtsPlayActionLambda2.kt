/*
 * Builds a no-argument callback that, when called, launches WRAudioUtils.createTtsPlayAction in
 * loginStatusScopeNullable with the captured arguments and its last flag fixed to true;
 * createTtsRetryAction is the factory for it.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.loginStatusScopeNullable
import kotlinx.coroutines.launch

internal class CreateTtsPlayActionLambda2(private val bookId: String, private val modelName: String?,
                                          private val chapterUid: Int?, private val relatedPos: Int, private val posInChar: Int?,
                                          private val playTranslation: Boolean?, private val onlyUi: Boolean): () -> Unit {
    override fun invoke() {
        // If loginStatusScopeNullable is null, the call does nothing and no play action starts.
        loginStatusScopeNullable?.launch {
            WRAudioUtils.createTtsPlayAction(bookId, modelName, chapterUid, relatedPos, posInChar, playTranslation, onlyUi, true)
        }
    }
}

/**
 * Typed as () -> Unit, so callers store and call a plain function without seeing the class.
 */
internal fun createTtsRetryAction(bookId: String, modelName: String?, chapterUid: Int?, relatedPos: Int, posInChar: Int?,
                playTranslation: Boolean?, onlyUi: Boolean): () -> Unit =
    CreateTtsPlayActionLambda2(bookId, modelName, chapterUid, relatedPos, posInChar, playTranslation, onlyUi)
