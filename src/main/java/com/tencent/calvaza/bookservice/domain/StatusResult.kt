/*
 * Carries one mutable integer status, which is zero until assigned.
 */
package com.tencent.calvaza.bookservice.domain

class StatusResult {
    var status: Int = 0
}
