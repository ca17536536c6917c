/*
 * Minimal user record: name, vid, nick and avatar, all empty strings.
 */
package com.tencent.calvaza.home.storyFeed.model

class KKSimpleUser {
    var name = ""
    var userVid = ""
    var nick = ""
    var avatar = ""
}
