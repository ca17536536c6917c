/*
 * Author search entry that converts its record into the V3 author shape.
 */
package com.tencent.calvaza.storesearchservice.domain

class AuthorV2Info {
    var hints: String? = null
    var recordInfo: RecordInfo? = null
    var reason: String? = null

    /**
     * Copies only recordDesc, word and authorId; hints and reason are dropped, and a null
     * recordInfo yields null fields.
     */
    fun toV3Info(): AuthorV3Info {
        val authorV3Info = AuthorV3Info()
        authorV3Info.desc = recordInfo?.recordDesc
        val authorInfo = AuthorInfo()
        authorInfo.name = recordInfo?.word
        authorInfo.authorId = recordInfo?.authorId
        authorV3Info.userInfo = authorInfo
        return authorV3Info
    }
}
