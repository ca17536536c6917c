/*
 * Holds a user's name, vid, nickname and avatar as strings, empty by default.
 */
package com.tencent.calvaza.model.customizeDomain

class KKSimpleUser {
    /**
     * 注册时填写的姓名
     */
    var name: String = ""
    /**
     * 7位数字，全网唯一
     */
    var userVid: String = ""
    var nick: String = ""
    var avatar: String = ""
}
