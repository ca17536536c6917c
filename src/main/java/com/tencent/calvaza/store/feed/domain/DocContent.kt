/*
 * Response for an external-link document: its content and a redirect URL.
 */
package com.tencent.calvaza.store.feed.domain

/**
 * 外链内容响应
 *
 */
class DocContent {
    var content: String = ""

    var redirectUrl: String = ""
}
