package com.tencent.calvaza.chat.message

import com.tencent.calvaza.model.customizeDomain.LinkMessage

class SenseMessage(localId: String?, remoteId: String?, senderVid: String?, content: String?) : LinkMessage(localId, remoteId, senderVid, content) {

    /**
     * Only the type code differs from LinkMessage; StoryMessage uses 24.
     */
    override fun type(): Int {
        return 23
    }

}
