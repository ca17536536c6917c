/*
 * Holds an answer without acting on it: execute returns null, and toString shows only the answer's
 * class name.
 */
package com.tencent.calvaza.ds.remote

class DefaultDecodeAnswer(private val answer: Any) : DecodeAnswer {
  override fun origin(): Any {
    return answer
  }

  override suspend fun execute(): Any? {
    // do nothing
    return null
  }

  override fun toString(): String {
    return "DefaultDecodeAnswer(answer=${answer::class.qualifiedName})"
  }
}
