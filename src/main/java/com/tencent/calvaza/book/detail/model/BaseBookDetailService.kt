package com.tencent.calvaza.book.detail.model

/**
 * Declares no members; it serves only as a shared type.
 */
interface BaseBookDetailService {

}
