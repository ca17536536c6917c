/*
 * Authorization flags where fris or mps equal to 1 means granted; any other value does not.
 */
package com.tencent.calvaza.followservice.domain

class WechatAuthStatus {
	var fris: Int = 0
	var mps: Int = 0
	var scope: String = ""

	fun mpGranted(): Boolean = mps == 1

	fun userListGranted(): Boolean = fris == 1

	override fun toString(): String {
		return "auth firs:" + fris + " mps:" + mps
	}
}
