/*
 * Sends every chunk to both an MD5 and a SHA-1 digester, then joins their outputs into one
 * FileFingerPrint.
 */
package com.tencent.calvaza.ds.io

class FingerPrintInputSteamDigester : InputSteamDigester<FileFingerPrint> {
    private val md5Digester = Md5InputSteamDigester()
    private val sha1Digester = Sha1InputSteamDigester()
    override fun update(bytes: ByteArray, length: Int) {
        md5Digester.update(bytes, length)
        sha1Digester.update(bytes, length)
    }

    override fun output(): FileFingerPrint {
        val md5 = md5Digester.output()
        val sha1 = sha1Digester.output()
        return FileFingerPrint(md5, sha1)
    }


}
