/*
 * One merged entry; the converter sets exactly one of the two fields.
 */
package com.tencent.calvaza.readingstatservice.domain

class MixListenItem {
    var recommend: RecommendItem? = null
    var listenItem: ListenItem? = null
}
