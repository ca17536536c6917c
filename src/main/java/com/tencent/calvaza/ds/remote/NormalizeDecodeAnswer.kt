/*
 * DecodeAnswer that keeps an original JsonObject. On execute it normalizes that object with the
 * given format and passes decodeAfterNormalize along. origin returns the input untouched.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.json.JsonNormalizeFormat
import com.tencent.calvaza.ds.json.simpleStringForPrint
import kotlinx.serialization.json.JsonObject

class NormalizeDecodeAnswer(
  private val json: JsonObject,
  private val format: JsonNormalizeFormat,
  private val decodeAfterNormalize: Boolean,
) : DecodeAnswer {
  override suspend fun execute(): JsonObject? {
    return format.normalize(json, decodeAfterNormalize)
  }

  override fun origin(): JsonObject {
    return json
  }

  override fun toString(): String {
    // Prints the json through simpleStringForPrint rather than its full text.
    return "NormalizeDecodeAnswer(json=${json.simpleStringForPrint()}, format=$format, decodeAfterNormalize=$decodeAfterNormalize)"
  }
}
