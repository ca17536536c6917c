/*
 * A Book that also carries a readingTime value.
 */
package com.tencent.calvaza.exchangeservice.domain

import com.tencent.calvaza.model.domain.Book

class ReadingBookInfo() : Book() {
    var readingTime: Long = 0
}
