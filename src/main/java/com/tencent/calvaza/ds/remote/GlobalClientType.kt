package com.tencent.calvaza.ds.remote

/**
 * Which of the data source's global (not per-account) HTTP clients is being made: the general one,
 * the one for listen and trace reports, the one for file downloads.
 */
enum class GlobalClientType {
    Global,
    Report,
    Download,
}
