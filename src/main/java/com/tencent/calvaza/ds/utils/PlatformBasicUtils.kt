/*
 * Identity getters that return the receiver unchanged, except content, which gives an Int's
 * decimal text.
 */
package com.tencent.calvaza.ds.utils

inline val Boolean.b: Boolean get() = this
inline val Boolean.dsValue: Boolean get() = this
inline val Int.content: String get() = this.toString()
inline val Int.i: Int get() = this
inline val Long.l: Long get() = this
inline val Int.dsValue: Int get() = this
inline val Long.dsValue: Long get() = this
