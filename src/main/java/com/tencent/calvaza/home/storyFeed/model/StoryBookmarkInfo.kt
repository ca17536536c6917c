/*
 * Links a user vid to a bookmark id; both default to empty.
 */
package com.tencent.calvaza.home.storyFeed.model

class StoryBookmarkInfo {
    var userVid = ""
    var bookmarkId = ""
}
