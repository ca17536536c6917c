/*
 * Unchecked exception that carries only a message, with serialVersionUID pinned to 1 for Java
 * serialization.
 */
package com.tencent.calvaza.book.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class DownloadProcessException(msg: String) : RuntimeException(msg) {
	companion object {
		private const val serialVersionUID = 1L
	}

}
