/*
 * Converts a Throwable into a single JsonObject.
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.json.JsonObject

interface ReactNativeRejectUserInfoParser {

  fun parse(error: Throwable): JsonObject
}
