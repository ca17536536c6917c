/*
 * Serializes Set<Long> via SetSerializer, decoding each element with DoubleToLongSerializer
 * truncation.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.SetSerializer

object DoubleSetToLongSetSerializer : KSerializer<Set<Long>> by SetSerializer(DoubleToLongSerializer)
