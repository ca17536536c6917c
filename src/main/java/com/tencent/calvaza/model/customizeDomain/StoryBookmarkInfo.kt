/*
 * Pairs a user vid with a bookmark id, both starting as empty strings.
 */
package com.tencent.calvaza.model.customizeDomain

class StoryBookmarkInfo {
    var userVid: String = ""
    var bookmarkId: String = ""
}
