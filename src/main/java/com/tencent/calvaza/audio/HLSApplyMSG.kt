/*
 * Carries the server name, port, hex check key and audio id from an upload request; HLSUpload
 * reads it.
 */
package com.tencent.calvaza.audio

class HLSApplyMSG {
    var serverName:String ?= null
    var port:String ?= null
    var checkkey:String ?= null
    var audioId:String ?= null

    override fun toString(): String {
        return "HLSApplyMSG(serverName=$serverName, port=$port, checkkey=$checkkey, audioId=$audioId)"
    }
}
