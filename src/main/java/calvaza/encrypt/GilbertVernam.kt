/*
 * Holds the empty key the stream classes use when native key derivation returns null.
 */
package calvaza.encrypt

internal val emptyKey = byteArrayOf()
