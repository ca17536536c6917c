/*
 * Author record that AuthorV2Info.toV3Info reads for name, id and description.
 */
package com.tencent.calvaza.storesearchservice.domain

class RecordInfo {
    var word: String? = null
    var authorId: String? = null
    var recordDesc: String? = null
}
