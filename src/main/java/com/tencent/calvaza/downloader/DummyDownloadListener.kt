/*
 * Keeps every default no-op callback, open for subclasses to override selectively.
 */
package com.tencent.calvaza.downloader

open class DummyDownloadListener: DownloadListener {
}
