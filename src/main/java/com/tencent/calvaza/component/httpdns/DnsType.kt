package com.tencent.calvaza.component.httpdns

/** Where a host's addresses came from when it was resolved. */
enum class DnsType {
    /** The system resolver (debug, or a proxy in use). */
    SYSTEM,
    /** The addresses configured for the host in the app. */
    LOCAL,
    /** The HTTP DNS answer kept from an earlier request. */
    CACHE,
    /** A fresh HTTP DNS answer. */
    HTTP,
    /** HTTP DNS had nothing usable: the system resolver after all. */
    FALLBACK_TO_SYSTEM,
}
