/*
 * Adapter form of a listening section: friend count plus merged, sorted items.
 */
package com.tencent.calvaza.readingstatservice.domain

class ListenListInfoForAdapter {
    var wxFriendCount: Int = 0
    var items: List<MixListenItem> = listOf()
}
