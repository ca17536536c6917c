/*
 * Renders bytes as unsigned, zero-padded two-digit lowercase hex, so -1 becomes "ff".
 */
package cn.com.renvidor.sdk.safe

@ExperimentalUnsignedTypes
fun ByteArray.toHexString(): String = this.asUByteArray().joinToString(separator = "") {
    it.toString(16).padStart(2, '0')
}
