package com.tencent.calvaza.chat.message

import com.tencent.calvaza.model.customizeDomain.LinkMessage

class StoryMessage(localId: String?, remoteId: String?, senderVid: String?, content: String?) : LinkMessage(localId, remoteId, senderVid, content) {

    /**
     * Same as SenseMessage except for the type code, 24 instead of 23.
     */
    override fun type(): Int {
        return 24
    }

}
