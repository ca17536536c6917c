/*
 * A request path with its query parameters; a key may carry several values, and an absent key
 * gives null.
 */
package com.tencent.calvaza.ds.sync

interface PathWithParams {
  val path: String
  val keys: Set<String>
  fun get(key: String): List<String>?
}
