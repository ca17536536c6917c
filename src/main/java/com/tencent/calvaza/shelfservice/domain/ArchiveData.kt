/*
 * Extends Archive with four nullable lists of string ids, each left null until a caller assigns
 * it.
 */
package com.tencent.calvaza.shelfservice.domain

import com.tencent.calvaza.model.domain.Archive

public class ArchiveData : Archive() {

    public var bookIds: List<String>? = null

    public var removed: List<String>? = null

    public var lectureBookIds: List<String>? = null

    public var lectureRemoved: List<String>? = null

}
