/*
 * Holds the single succ value of a gift membership-card receive reply.
 */
package com.tencent.calvaza.payservice.domain

class ReceiveGiftMemberCardResult {
    var succ: Int? = 0
}
