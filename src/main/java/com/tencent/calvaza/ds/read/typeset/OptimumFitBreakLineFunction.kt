/*
 * Chooses line breaks for a sequence of boxes, glues and penalties by a total-fit search in the
 * Knuth–Plass style, and returns each line's break position, width, stretch and shrink. breakLine
 * walks the nodes once and reads their sizes from a flat list in step with them. At every legal
 * break it calls its local mainLoop, which scores each active break point and appends new ones to
 * a linked active list. Each BreakPoint links back to its chosen predecessor, so the cheapest
 * active point left at the end is traced back into lines. Per-instance settings cap the adjustment
 * ratio and add demerits for consecutive f-set penalty breaks and for jumps between fitness
 * classes.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.collections.LinkedNode
import com.tencent.calvaza.ds.collections.MutableLinkedNode
import com.tencent.calvaza.ds.logger
import kotlin.math.abs
import kotlin.math.pow

@Suppress("BooleanLiteralArgument")
class OptimumFitBreakLineFunction(
    internal val maxRatio: Float,
    internal val additionalPenalty: Double,
    internal val classPenalty: Double) {

    /**
     * One candidate break. position is the node index (-1 for the paragraph start).
     * totalWidth/totalStretch/totalShrink are the running sums where the following line begins.
     * sumWidth/sumStretch/sumShrink are the sums where the line ending here ends. previous is the
     * chosen predecessor.
     */
    private class BreakPoint(
        val position: Int,
        val line: Int,
        val fitness: Int,
        val totalWidth: Float,
        val totalStretch: Float,
        val totalShrink: Float,
        val totalDemerits: Double,
        val sumWidth: Float,
        val sumStretch: Float,
        val sumShrink: Float,
        val previous: BreakPoint?)

    /**
     * Maps the penalty of a break node with positive width before scoring; a result of
     * Int.MAX_VALUE means the node is never used as a break.
     */
    interface WidePenaltyRatio {
        fun execute(penalty: Int): Int
    }

    object OriginWidePenaltyRatio : WidePenaltyRatio {
        override fun execute(penalty: Int) = penalty
    }

    /**
     * Always returns Int.MAX_VALUE, so penalties with positive width are never breaks.
     */
    object IgnoreWidePenaltyRatio : WidePenaltyRatio {
        override fun execute(penalty: Int) = Int.MAX_VALUE
    }

    /**
     * Scales finite penalties by ratio and leaves Int.MIN_VALUE (forced) and Int.MAX_VALUE as they
     * are; ratio 3 turns 50 into 150.
     */
    class SampleWidePenaltyRatio(private val ratio: Int): WidePenaltyRatio {
        override fun execute(penalty: Int)= if (penalty == Int.MIN_VALUE || penalty == Int.MAX_VALUE) { penalty } else { penalty * ratio }
    }

    /**
     * Logs the positions of the active list from node onward, joined by '>'.
     */
    private fun printActiveBreakPoint(node: LinkedNode<BreakPoint>?) {
        logger.info(TAG,
            "printActiveBreakPoint: ${node?.joinToString(">") { it.position.toString() }}")
    }

    /**
     * nodeSizes must hold one value for each box and penalty and three (width, stretch, shrink)
     * for each glue, in node order. Returns null when every active break has been dropped.
     */
    fun breakLine(
        width: Float,
        nodes: List<DataSourceTypesetNode>,
        nodeSizes: List<Float>,
        blankY: Float,
        widePenaltyRatio: WidePenaltyRatio = OriginWidePenaltyRatio,
        debug: Boolean = false): List<DataSourceTypesetLine>? {
        // Running totals of box and glue sizes before the current node; penalty widths are never
        // added here.
        var sumWidth = 0f
        var sumStretch = 0f
        var sumShrink = 0f

        // Sizes and effective penalty of the node being processed, read by mainLoop.
        var nodeWidth = 0f
        var nodeStretch = 0f
        var nodeShrink = 0f
        var nodePenalty = 0

        val sizeIte = nodeSizes.listIterator()
        var activeNode: MutableLinkedNode<BreakPoint>? =
            MutableLinkedNode(BreakPoint(-1, 0, 1, sumWidth, sumStretch, sumShrink, 0.0, sumWidth, sumStretch, sumShrink, null), null)

        // Best demerits and the matching active node per fitness class (0 tight to 3 very loose),
        // reset on each mainLoop call.
        val activeForClasses = DoubleArray(4)
        activeForClasses.fill(Double.MAX_VALUE)

        val activeNodeForClasses = arrayOfNulls<MutableLinkedNode<BreakPoint>>(activeForClasses.size)

        // smallest ratio that was rejected for exceeding maxRatio
        var outOfRange = Float.MAX_VALUE

        // Scores every active break against a break at node i. addWidth is true for glue, whose
        // width stays out of the line; for a penalty, its own width is counted in the line.
        fun mainLoop(i: Int, node: DataSourceTypesetNode, addWidth: Boolean) {
            if (activeNode == null) { return }
            activeForClasses.fill(Double.MAX_VALUE)
            activeNodeForClasses.fill(null)
            var minimumDemerits = Double.MAX_VALUE
            var actNode = activeNode!!
            // add current width
            val addWidth2Act = if (addWidth) { 0f } else nodeWidth
            var prevNode: MutableLinkedNode<BreakPoint>? = null
            var ratio = Float.MAX_VALUE
            do {
                val nextNode = actNode.linked
                // Natural width from the active break's line start to here. With width 100,
                // lineWidth 90 and stretch 20 the ratio is 0.5; lineWidth 105 with shrink 10 gives
                // -0.5.
                val lineWidth = sumWidth - actNode.value.totalWidth + addWidth2Act
                // ratio
                if (lineWidth < width) {
                    val stretch = sumStretch - actNode.value.totalStretch
                    if (stretch > 0) {
                        ratio = (width - lineWidth) / stretch
                    } else {
                        // With no stretch, a positive blankY is the divisor, so a gap of 10 with
                        // blankY 5 gives ratio 2.
                        if (blankY > 0) {
                            ratio = (width - lineWidth) / blankY
                        } else {
                            ratio = Float.MAX_VALUE
                        }
                    }
                } else if (lineWidth > width) {
                    val shrink = sumShrink - actNode.value.totalShrink
                    if (shrink > 0) {
                        ratio = (width - lineWidth) / shrink
                    } else {
                        ratio = Float.MAX_VALUE
                    }
                } else {
                    ratio = 0f
                }
                // remove node
                if (ratio < -1 || nodePenalty == Int.MIN_VALUE) {
                    if (prevNode == null) {
                        activeNode = nextNode
                    } else {
                        prevNode.linked = nextNode
                    }
                    if (debug) {
                        logger.info(TAG, "breakLine: deactivate ${actNode.value.position}")
                        printActiveBreakPoint(activeNode)
                    }
                } else {
                    prevNode = actNode
                }
                // A node just dropped because of a forced break is still scored here as a
                // candidate.
                if (ratio >= -1f && ratio < maxRatio) {
                    // break
                    // badness
                    var demerits = 100 * (abs(ratio).toDouble().pow(3.0))
                    demerits = when {
                        nodePenalty >= 0 -> {
                            (1 + demerits + nodePenalty).pow(2.0)
                        }
                        nodePenalty != Int.MIN_VALUE -> {
                            (1 + demerits).pow(2.0) - nodePenalty.toDouble() * nodePenalty
                        }
                        else -> {
                            (1 + demerits).pow(2.0)
                        }
                    }
                    // add additional penalty
                    val prevNode = if (actNode.value.position < 0) { null } else nodes[actNode.value.position]
                    // additionalPenalty is added when both this break and the break starting the
                    // line are penalties with f set.
                    if (node is DataSourceTypesetPenalty && node.f && prevNode is DataSourceTypesetPenalty && prevNode.f) {
                        demerits += additionalPenalty
                    }
                    // run by fitness classes
                    val fitness = when {
                        ratio < -0.5f -> 0
                        ratio <= 0.5f -> 1
                        ratio <= 1.0f -> 2
                        else -> 3
                    }
                    // A jump of more than one class, for example from 0 to 2, adds classPenalty.
                    if (abs(fitness - actNode.value.fitness) > 1) {
                        demerits += classPenalty
                    }
                    demerits += actNode.value.totalDemerits
                    if (demerits < activeForClasses[fitness]) {
                        activeForClasses[fitness] = demerits
                        activeNodeForClasses[fitness] = actNode
                        if (demerits < minimumDemerits) {
                            minimumDemerits = demerits
                        }
                    }
                } else if (ratio >= maxRatio) {
                    // Kept only for the warning logged when no path remains.
                    if (ratio.toFloat() < outOfRange) {
                        outOfRange = ratio.toFloat()
                    }
                }
                if (nextNode == null) {
                    break
                } else {
                    actNode = nextNode
                }
            } while (true)
            if (minimumDemerits == Double.MAX_VALUE) {
                // no feasible break at this node
                return
            }
            // append new break point
            // running for i+1 box or penalty
            var boxWidth = sumWidth
            var boxStretch = sumStretch
            var boxShrink = sumShrink
            if (addWidth) {
                boxWidth += nodeWidth
                boxStretch += nodeStretch
                boxShrink += nodeShrink
            }
            val nodeSize = nodes.size
            var ite: ListIterator<Float>? = null
            for (j in i + 1 until nodeSize) {
                val nodeJ = nodes[j]
                if (nodeJ is DataSourceTypesetBox) {
                    break
                }
                if (nodeJ is DataSourceTypesetGlue) {
                    if (ite == null) {
                        // A second iterator starts at sizeIte's position, which already points
                        // past node i's sizes, so the lookahead leaves the main reading untouched.
                        ite = nodeSizes.listIterator(sizeIte.nextIndex())
                    }
                    val width = ite.next()
                    boxWidth += width
                    boxStretch += ite.next()
                    boxShrink += ite.next()
                } else if (nodeJ is DataSourceTypesetPenalty) {
                    if (j > i && nodeJ.p == Int.MIN_VALUE) {
                        break
                    }
                    if (ite == null) {
                        ite = nodeSizes.listIterator(sizeIte.nextIndex())
                    }
                    ite.next()
                }
            }
            // Only classes within classPenalty of the best are kept. Each becomes its own break
            // point, so one node can add up to four.
            for (j in activeForClasses.indices) {
                if (activeForClasses[j] > minimumDemerits + classPenalty) {
                    continue
                }
                if (activeNodeForClasses[j] == null) {
                    continue
                }
                val active = activeNodeForClasses[j]!!
                // sumWidth records where this line ends, including a penalty's own width, while
                // totalWidth marks where the next line starts.
                val newNode = MutableLinkedNode(
                    BreakPoint(i,
                        active.value.line + 1,
                        j,
                        boxWidth,
                        boxStretch,
                        boxShrink,
                        activeForClasses[j],
                        sumWidth + addWidth2Act,
                        sumStretch,
                        sumShrink,
                        active.value), null)
                if (prevNode != null) {
                    prevNode.linked = newNode
                } else {
                    activeNode = newNode
                }
                if (debug) {
                    logger.info(TAG, "breakLine: insert $i-$j")
                    printActiveBreakPoint(activeNode)
                }
                prevNode = newNode
            }
        }

        var i = 0
        // Main pass. Box sizes only feed the totals; glue and penalty nodes may trigger mainLoop.
        for (node in nodes) {
            nodeWidth = sizeIte.next()
            when (node) {
                is DataSourceTypesetBox -> {
                    sumWidth += nodeWidth
                }
                is DataSourceTypesetGlue -> {
                    nodeStretch = sizeIte.next()
                    nodeShrink = sizeIte.next()
                    nodePenalty = 0
                    // main loop
                    if (i > 0 && nodes[i - 1] is DataSourceTypesetBox) {
                        mainLoop(i, node, true)
                    }
                    sumWidth += nodeWidth
                    sumStretch += nodeStretch
                    sumShrink += nodeShrink
                }
                is DataSourceTypesetPenalty -> {
                    nodeStretch = 0f
                    nodeShrink = 0f
                    // Only penalties with positive width go through widePenaltyRatio;
                    // Int.MAX_VALUE skips the node as a break.
                    nodePenalty = if (nodeWidth > 0) { widePenaltyRatio.execute(node.p) } else { node.p }
                    if (nodePenalty != Int.MAX_VALUE) {
                        // main loop
                        mainLoop(i, node, false)
                    }
                }
            }
            i++
        }
        if (activeNode == null) {
            logger.warn(TAG, "breakLine: failed no path $outOfRange")
            return null
        }
        // min val
        // find break point
        var minActiveNode = activeNode!!.value
        var totalNode = activeNode!!.linked
        while (totalNode != null) {
            if (totalNode.value.totalDemerits < minActiveNode.totalDemerits) {
                minActiveNode = totalNode.value
            }
            totalNode = totalNode.linked
        }
        // Collected from the chosen last break back to the sentinel, so the list runs in reverse
        // order.
        val breakPoints = ArrayList<BreakPoint>(minActiveNode.line + 1)
        var point: BreakPoint? = minActiveNode
        loop@ do {
            breakPoints.add(point!!)
            point = point.previous
            if (point == null) {
                break@loop
            }
        } while (true)

        val resultNodes = ArrayList<DataSourceTypesetLine>(minActiveNode.line)
        // Walks the chain forward. nextBp is the earlier break here, so each line spans from that
        // break's start sums to this break's end sums.
        for (index in 1 until breakPoints.size) {
            // calculate sum
            val bp = breakPoints[breakPoints.size - 1 - index]
            val nextBp = breakPoints[breakPoints.size - 1 - index + 1]
            resultNodes.add(
                DataSourceTypesetLine(
                    bp.position,
                    bp.sumWidth - nextBp.totalWidth,
                    bp.sumStretch - nextBp.totalStretch,
                    bp.sumShrink - nextBp.totalShrink))
        }
        return resultNodes
    }

    companion object {
        private const val TAG = "OptimumFitBreakLineFunction"
    }
}
