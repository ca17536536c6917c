/*
 * Produces the list info id for the chat session list through SessionList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.chat.model.SessionList

object SessionListInfoIdProvider : () -> String {
    override fun invoke(): String = SessionList.generateListInfoId()
}
