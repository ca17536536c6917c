/*
 * Serializable event name that is stored under the JSON field "subevent" rather than "name".
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactNativeEventNamePatch(
    @SerialName("subevent")
    override val name: String,
) : ReactNativeEventName
