/*
 * Pairs two optional RangedBestMarkContent values, header and item, both initially null.
 */
package com.tencent.calvaza.reader.underline.model

import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent

class HotUnderlineItem {
    var header: RangedBestMarkContent? = null
    var item: RangedBestMarkContent? = null
}
