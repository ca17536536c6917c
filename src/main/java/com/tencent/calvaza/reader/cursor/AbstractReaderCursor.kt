/*
 * Base reader cursor that builds its page array lazily through initPages and hands out paragraphs:
 * getNode builds a node with obtainNode, then passes it with its position and page to setNode
 * before returning it.
 */
package com.tencent.calvaza.reader.cursor

import com.tencent.calvaza.reader.domain.NodeMeasureContext
import com.tencent.calvaza.reader.domain.Paragraph

public abstract class AbstractReaderCursor : ReaderCursor {
	public open var pages: IntArray? = null

	abstract override fun close()

	private fun ensurePages() {
		if (pages == null) {
			val pageArray = initPages()
			// A null or empty result leaves pages null, so pageCount stays 0 until a later reload
			// gets a non-empty array.
			if (pageArray != null && pageArray.size > 0) {
				pages = pageArray
			}
		}
	}

	public abstract fun initPages(): IntArray?

	public abstract fun setNode(position: Int, page: Int, node: Paragraph?)


	public fun getNode(position: Int, page: Int, measureContext: NodeMeasureContext): Paragraph {
		val obtainNode = obtainNode(position, measureContext)
		setNode(position, page, obtainNode)
		return obtainNode
	}

	public abstract fun obtainNode(position: Int, measureContext: NodeMeasureContext): Paragraph

	override fun pageCount(): Int {
		return pages?.size ?: 0
	}

	override fun reload() {
		pages = null
		ensurePages()
	}
}
