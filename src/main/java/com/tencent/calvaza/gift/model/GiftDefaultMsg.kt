package com.tencent.calvaza.gift.model

/**
 * The server's proposed gift message for a book (loadGiftDefaultMsg); the gift page shows it
 * until the user writes their own.
 */
class GiftDefaultMsg {
    var message: String = ""
}
