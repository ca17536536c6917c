/*
 * Mutable holder of ret, auth and msg; ret starts at -1.
 */
package com.tencent.calvaza.feedback.domain

class AuthResult {
    var ret = -1
    var auth: String = ""
    var msg: String = ""
}
