/*
 * Produces the lecture list info id for the shelf through ShelfList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.shelfservice.model.ShelfList

object ShelfLectureListInfoIdProvider : () -> String {
    override fun invoke(): String = ShelfList.generateLectureListInfoId()
}
