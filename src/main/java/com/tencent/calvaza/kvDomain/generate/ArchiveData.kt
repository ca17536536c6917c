/*
 * Adds four nullable id lists to Archive; the ids extension joins two of them into a new
 * ArrayList, skipping whichever is null, so it never returns null.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.model.domain.Archive

class ArchiveData : Archive() {

    var bookIds: List<String>? = null

    var lectureBookIds: List<String>? = null

    var lectureRemoved: List<String>? = null

    var removed: List<String>? = null
}

// Book ids followed by the removed ids.
val ArchiveData.ids: List<String>
    get() {
        val list = ArrayList<String>()
        bookIds?.let { list.addAll(it) }
        removed?.let { list.addAll(it) }
        return list
    }
