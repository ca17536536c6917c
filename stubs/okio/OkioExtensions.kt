// Stand-in for Okio 2's Kotlin extension functions (okio.source, okio.sink, okio.buffer), which two
// files call while the build serves Okio 1.17 (OkHttp 3.12's, and the Okio.* form that most callers
// use): each hands on to Okio 1's static factory of the same name.
@file:JvmName("OkioExtensions")

package okio

import java.io.InputStream
import java.io.OutputStream

fun InputStream.source(): Source = Okio.source(this)

fun OutputStream.sink(): Sink = Okio.sink(this)

fun Sink.buffer(): BufferedSink = Okio.buffer(this)
