/*
 * A set of longs whose serialization is delegated to SetSerializer, with each element handled by
 * StringToLongSerializer.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.SetSerializer

object StringSetToLongSetSerializer : KSerializer<Set<Long>> by SetSerializer(StringToLongSerializer)
