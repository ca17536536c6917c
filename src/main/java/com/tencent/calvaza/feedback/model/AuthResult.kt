/*
 * Mutable holder of ret, auth and msg; ret starts at -1.
 */
package com.tencent.calvaza.feedback.model

class AuthResult {
	var ret : Int = -1
	var auth : String = ""
	var msg : String = ""
}
