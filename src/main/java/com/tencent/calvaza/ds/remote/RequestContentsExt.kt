package com.tencent.calvaza.ds.remote

import io.ktor.client.utils.EmptyContent
import io.ktor.http.content.OutgoingContent

/**
 * This JSON text as a request body; an empty body when there is no text.
 */
fun String?.getRequestContent(): OutgoingContent = getRequestContent(this) ?: EmptyContent
