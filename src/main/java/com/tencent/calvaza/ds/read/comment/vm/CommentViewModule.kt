package com.tencent.calvaza.ds.read.comment.vm

/**
 * One row of a comment list (a comment, a header, a title, a divider, a loading, "more" or empty
 * row): its view type, a stable id for the adapter, the height it takes before it is laid out, and
 * its place in the list, which the list sets on each reposition. Rows that show no comment pass
 * no domain.
 */
abstract class CommentViewModule(domain: CommentDomainHolder? = null) {

    /** The row's index in the list (-1 until the list places it). */
    var position: Int = -1

    abstract fun id(): Long

    abstract fun type(): Int

    abstract fun defHeightInDp(): Int

    override fun toString(): String {
        return "${javaClass.simpleName}(type=${type()}, id=${id()}, position=$position)"
    }
}
