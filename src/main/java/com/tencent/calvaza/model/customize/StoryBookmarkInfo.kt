/*
 * Plain holder pairing a user's vid with a bookmark id.
 */
package com.tencent.calvaza.model.customize

/**
 * 故事对应的书签
 */
class StoryBookmarkInfo {
    var userVid = ""
    var bookmarkId = ""
}
