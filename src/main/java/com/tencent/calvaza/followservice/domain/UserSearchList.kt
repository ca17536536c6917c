/*
 * Contract for collections that return search items matching a target string.
 */
package com.tencent.calvaza.followservice.domain

interface UserSearchList<T : UserSearchItem> {
	fun search(target: String): List<T>
}
