/*
 * Holds a user's name, vid, nick and avatar as strings that default to empty.
 */
package com.tencent.calvaza.model.customize

class KKSimpleUser{
    var name: String = ""
    var userVid: String =""
    var nick: String = ""
    var avatar: String = ""
}
