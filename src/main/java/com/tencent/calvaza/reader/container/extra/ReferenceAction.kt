/*
 * Supplies a chapter's references as LiveData, looked up by chapterUid, and may return null.
 */
package com.tencent.calvaza.reader.container.extra

import androidx.lifecycle.LiveData
import com.tencent.calvaza.kvDomain.customize.Reference

interface ReferenceAction {
    fun getChapterReference(chapterUid: Int): LiveData<List<Reference>>?

}
