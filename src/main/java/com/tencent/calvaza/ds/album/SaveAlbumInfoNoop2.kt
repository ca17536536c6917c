/*
 * Singleton zero-argument function object; calling it has no effect at all.
 */
package com.tencent.calvaza.ds.album

private object SaveAlbumInfoNoop2 : () -> Unit {
    override fun invoke() {}
}
