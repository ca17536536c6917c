/*
 * Builds a no-argument callback that, when called, launches WRAudioUtils.createTtsPlayAction in
 * loginStatusScopeNullable with all captured arguments, including unCheck passed through as given;
 * ttsLoadedAction is the factory for it.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.loginStatusScopeNullable
import kotlinx.coroutines.launch

internal class CreateTtsPlayActionLambda3(private val bookId: String, private val modelName: String?,
                                          private val chapterUid: Int?, private val relatedPos: Int, private val posInChar: Int?,
                                          private val playTranslation: Boolean?, private val onlyUi: Boolean,
                                          private val unCheck: Boolean): () -> Unit {
    override fun invoke() {
        // If loginStatusScopeNullable is null, invoking this is a no-op and nothing is launched.
        loginStatusScopeNullable?.launch {
            WRAudioUtils.createTtsPlayAction(bookId, modelName, chapterUid, relatedPos, posInChar, playTranslation, onlyUi, unCheck)
        }
    }
}

/**
 * The only difference from createTtsRetryAction is that the caller picks unCheck rather than it
 * being forced to true.
 */
internal fun ttsLoadedAction(bookId: String, modelName: String?, chapterUid: Int?, relatedPos: Int, posInChar: Int?,
                playTranslation: Boolean?, onlyUi: Boolean, unCheck: Boolean): () -> Unit =
    CreateTtsPlayActionLambda3(bookId, modelName, chapterUid, relatedPos, posInChar, playTranslation, onlyUi, unCheck)
