/*
 * Sealed type that pairs an original decoded value with a suspending action whose result may be
 * null.
 */
package com.tencent.calvaza.ds.remote

sealed interface DecodeAnswer {
  fun origin(): Any
  suspend fun execute(): Any?
}
