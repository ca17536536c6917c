/*
 * Collects handwriting strokes into HandWriteShape objects as touch events arrive, and later maps
 * those shapes onto positions in the displayed book text. onTouchDown either joins the new stroke
 * to the latest shape, when the last stroke ended under 200 ms before, or starts a new shape.
 * onTouchMove feeds points into curShape, and onTouchUp records the time the stroke ended. save
 * snapshots the shapes and page views, then on an IO coroutine runs calculatePos, which merges
 * nearby new shapes and anchors each one to text nodes through toUiPos. It then composes an image,
 * writes the shapes as JSON and passes a PencilNote to the caller, while erase and findNearShape
 * work on the live list.
 */
package com.tencent.calvaza.reader.pencil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.util.Log
import com.alibaba.fastjson.JSON
import com.google.common.io.CharSource
import com.google.common.io.Files
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.domain.Node
import com.tencent.calvaza.reader.domain.PositionType
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.imageextention.WRImageSaver
import java.io.File
import java.nio.charset.Charset
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * State here is shared by the touch callbacks, which must run in the order down, move…, up;
 * curShape is only non-null between onTouchDown and onTouchUp.
 */
class HandWriteFullPageContent(){


    /**
     * save reads the live page views from here; when it is null both copies are null, so toUiPos
     * returns null for every corner and no corner info is filled.
     */
    var listener: FullPageListener?=null

    /**
     * elapsedRealtime of the last onTouchUp, compared against a 200 ms window in onTouchDown; the
     * initial 0 makes the first stroke start a new shape.
     */
    private var lastLineTime=0L
    private val mutableShapeList= mutableListOf<HandWriteShape>()
    /**
     * Exposes the backing list itself, not a copy, so callers that change it change this content.
     */
    val shapeList get() = mutableShapeList
    /**
     * Most recently added shape, or null when the list is empty; onTouchDown joins strokes to it.
     */
    val lastedShape get() = mutableShapeList.lastOrNull()
    /**
     * Receives points from onTouchMove; null outside a stroke, so moves that arrive after
     * onTouchUp are dropped.
     */
    private var curShape :HandWriteShape?=null
    private var lastRectIndex=-1
    /**
     * True while the current stroke was joined to an existing shape instead of starting a new one;
     * reset on onTouchUp.
     */
    private var hasNewLine=false

    /**
     * Converts a screen point to coordinates inside the page view's content area, clamped to [0,
     * content width] and [0, content height]. x is made relative to pageView.x, but y is only made
     * relative to the top margin. Example: x=540, left margin 40, right margin 40, width 540;
     * touch x 600 gives 20, touch x 560 gives 0, and touch x 1070 (> 1040) gives 460.
     */
    private fun fixPos(x:Int,y:Int,pageView: SimplePageViewForHandWrite):Pair<Int,Int>{
        return Pair(
            if (x < pageView.x + pageView.mContentLeftMargin) 0
            else if (x > pageView.x + pageView.width - pageView.mContentRightMargin) pageView.width - pageView.mContentRightMargin - pageView.mContentLeftMargin
            else  x - pageView.x.toInt() - pageView.mContentLeftMargin,
            if (y < pageView.mContentTopMargin) 0
            else if (y > pageView.height - pageView.mContentBottomMargin) pageView.height - pageView.mContentTopMargin - pageView.mContentBottomMargin
            else y-pageView.mContentTopMargin
        )
    }

    /**
     * Output object filled by coordinate2Position or findLeftBottomNode and read straight
     * afterwards; it is shared by every toUiPos call on this instance, so its fields always
     * reflect the latest lookup.
     */
    private val cachePositionInfo= Node.PositionInfo()

    /**
     * Maps a screen point to the text node under it. Returns the node's top-left in screen pixels,
     * the node, its data position and the page view that holds it, or null when there is no page
     * view or the lookup yields no node and parent. When forceFind is set and the point hits
     * nothing, the node at the left-bottom for that x is used instead.
     */
    fun toUiPos(
        x: Float,
        y: Float,
        leftPageView: SimplePageViewForHandWrite?,
        rightPageView: SimplePageViewForHandWrite?,
        forceFind: Boolean=false
    ): Triple<Pair<Float, Float>, Node, Pair<Int, SimplePageViewForHandWrite>>? {
        val intX=x.toInt()
        val intY=y.toInt()

        // With two pages, the right page's x splits the screen: points left of it belong to the
        // left page, all others to the right page.
        var pos:Pair<Pair<Int,Int>,SimplePageViewForHandWrite?> = if (leftPageView != null && rightPageView != null) {
            if (intX < rightPageView.x) {
                Pair(fixPos(intX,intY,leftPageView),leftPageView)
            } else {
                Pair(fixPos(intX,intY,rightPageView),rightPageView)
            }
        } else if (leftPageView != null) {
            Pair(fixPos(intX,intY,leftPageView),leftPageView)
        } else if (rightPageView != null) {
            Pair(fixPos(intX,intY,rightPageView),rightPageView)
        } else {
            // No page view at all: the null page view makes the method return null below.
            Pair(Pair(0,0),null)
        }
        val pageView=pos.second
        if (pageView!=null){
            // The fallback lookup runs only when the exact position is NONE and the caller asked
            // for a forced find.
            if (pageView.page?.coordinate2Position(
                    pos.first.first,
                    pos.first.second,
                    cachePositionInfo
                ) == PositionType.NONE && forceFind){
                pageView.page?.findLeftBottomNode(
                    pos.first.first,
                    cachePositionInfo
                )
            }
            val node=cachePositionInfo.node
            val parent=cachePositionInfo.parent
            if (node!=null&&parent!=null){
                // Int.MAX_VALUE stands for the data position when the page or its cursor is null.
                val uiPos = pageView.page?.cursor?.uiPos2dataPosInChar(
                    pageView.chapterUid,
                    cachePositionInfo.uiPosInChar
                )?:Int.MAX_VALUE
                // Screen position rebuilt from page origin, content margin, parent offset and node
                // offset. Example: page x 540, margin 40, parent.x 10, node.x 100 gives x 690.
                val resultPos=Pair(
                    pageView.x + pageView.mContentLeftMargin
                            + node.x + parent.x,
                    pageView.y + pageView.mContentTopMargin
                            + node.y + parent.y
                )
                return Triple(resultPos,node, Pair(uiPos,pageView))
            }
        }
        return null
    }

    /**
     * Index into colors given to each new shape as its state; it advances once per new shape.
     */
    private var currentState=0
    /**
     * Wraps to 0 once the value reaches colors.size, so with five colors the states run
     * 0,1,2,3,4,0.
     */
    private fun setCurrentState(value: Int) {
        currentState = if (value >= colors.size) 0 else value
    }

    companion object{
        /**
         * Distance limit used in merging whenever one of the two shapes is a line.
         */
        const val NEAR_LINE_MAX_DISTANCE=10

        /**
         * Distance limit for merging shapes in calculatePos and for hit-testing in findNearShape.
         */
        const val NEAR_SHAPE_MAX_DISTANCE=30

        const val TAG="HWFullPageContent"

        /**
         * Its size bounds currentState.
         */
        val colors= listOf(Color.BLACK, Color.RED, Color.GREEN, Color.CYAN, Color.GRAY)
    }

    /**
     * Serializes the shapes with fastjson into a file in filesDir named by the current millisecond
     * time, written in the platform default charset. Returns the file, or null after logging when
     * any step throws.
     */
    private fun writeShapeToFile(context: Context,note:MutableList<HandWriteShape>):File?{
        try {
            val text= JSON.toJSONString(note)

            val file=File(context.filesDir,"hdShape"+System.currentTimeMillis())

            if (file.exists()){
                file.delete()
                file.createNewFile()
            }

            CharSource.wrap(text).copyTo(
                Files.asCharSink(file, Charset.defaultCharset())
            )
            return file
        }catch (e:Exception){
            WRLog.log(Log.ERROR, TAG,"writeShapeToFile failed",e)
        }
        return null
    }

    /**
     * Runs in two phases on the given list, which defaults to the live list (save passes a copy).
     * First it repeatedly merges nearby newly created shapes. Then it anchors every new shape's
     * corners to text nodes and fills shapePosition. Shapes that were not new are taken out during
     * merging and put back at the front at the end, so the list order becomes old shapes first,
     * then processed new shapes.
     */
    fun calculatePos(context: Context, shapeList: MutableList<HandWriteShape> = mutableShapeList,
                                 leftPageView: SimplePageViewForHandWrite?,
                                 rightPageView: SimplePageViewForHandWrite?){
        // Set to 1 whenever a pass merges something; passes repeat until one makes no merge.
        var tempNil=1
        val size=shapeList.size
        val sst=SystemClock.elapsedRealtime()

        //合并点重
        val cache= mutableListOf<HandWriteShape>()
        val beforeShapeList= mutableListOf<HandWriteShape>()
        do{
            tempNil=0
            // Each new shape is appended to cache, then earlier cached shapes are scanned
            // backwards for a merge partner. The local curShape below shadows the class field,
            // which stays untouched.
            shapeList.forEach { shape->
                if (shape.newCreated){
                    cache.add(shape)
                    val distanceType=shape.type
                    var i=cache.size-1
                    while (i>=0){
                        val curShape=cache[i]
                        // Index cache.size-1 is the shape just appended, so it is never compared
                        // with itself.
                        if (i!=cache.size-1&&curShape.newCreated) {
                            val distance = shape.distanceBetweenShape(curShape)
                            // A candidate is skipped when both shapes are lines, when a line is
                            // involved and the distance exceeds 10, when the distance exceeds 30,
                            // or when either shape has type 2 and the distance is not negative.
                            // Example: two non-line shapes 20 apart with neither of type 2 merge,
                            // but the same pair with one of type 2 does not.
                            val skip = (curShape.isLine() && shape.isLine())
                                    || ((curShape.isLine() || shape.isLine()) && distance > NEAR_LINE_MAX_DISTANCE)
                                    || distance > NEAR_SHAPE_MAX_DISTANCE
                                    || (distance >= 0f && (distanceType == 2 || curShape.type == 2))
                            // The first candidate that is not skipped is the merge target; a line
                            // pair within 10 first gets afterAppendHeight.
                            if (!skip) {
                                if ((curShape.isLine() || shape.isLine()) && distance <= NEAR_LINE_MAX_DISTANCE) {
                                    shape.afterAppendHeight(curShape)
                                }
                                break
                            }
                        }
                        i--
                    }
                    // When the scan finds no target, i ends at -1 and the shape stays in cache on
                    // its own.
                    if (i>=0) {
                        val targetShape=cache.getOrNull(i)
                        if (targetShape != null) {
                            targetShape.combineShape(shape)
                            // The merged shape was the last one added to cache, so dropping the
                            // last element removes exactly it.
                            cache.removeLastOrNull()
                            tempNil=1
                        }
                    }
                } else {
                    beforeShapeList.add(shape)
                }
            }
            // After a pass the list holds only the surviving new shapes; shapes merged away are
            // gone, and the old ones wait in beforeShapeList.
            shapeList.run {
                clear()
                addAll(cache)
            }
            cache.clear()
        }while (tempNil!=0)

        // Clearing newCreated means a later call skips shapes that have already been positioned.
        shapeList.forEach { shape->
            if (!shape.newCreated){
                return@forEach

            }
            shape.newCreated=false
            shape.platform=3
            shape.generateDpData(context)
            val pxRect=shape.pxRect

            //获取左边顶点和右边顶点位置 矫正形状
            val pos:Pair<Triple<Pair<Float, Float>, Node, Pair<Int, SimplePageViewForHandWrite>>?,
                    Triple<Pair<Float, Float>, Node, Pair<Int, SimplePageViewForHandWrite>>?>
            // Each branch yields a left and a right anchor. When anchoring fails, the shape is set
            // to type 3 and only a left anchor is kept.
            when(shape.type){
                // Anchors both ends of the top edge; differing page views or a missed lookup turn
                // the shape into type 3, retrying the left end with a forced lookup.
                1->{
                    val leftTop=toUiPos(
                        pxRect.left,
                        pxRect.top,
                        leftPageView,rightPageView
                    )
                    val rightTop=toUiPos(
                        pxRect.right,
                        pxRect.top,
                        leftPageView,rightPageView
                    )
                    if (leftTop==null||rightTop==null||leftTop.third.second!=rightTop.third.second){
                        shape.type=3
                        pos=Pair(leftTop?:toUiPos(
                            pxRect.left,
                            pxRect.top,
                            leftPageView,rightPageView,true
                        ),null)
                    }else if ((pxRect.top-leftTop.first.second)/leftTop.second.height.coerceAtLeast(1)<0.2f){
                        //矫正上移半个字
                        val halfHeight=leftTop.second.height/2
                        val movedLeft=toUiPos(
                            pxRect.left,
                            pxRect.top - halfHeight,
                            leftPageView, rightPageView
                        )
                        val movedRight=toUiPos(
                            pxRect.right,
                            pxRect.top - halfHeight,
                            leftPageView, rightPageView
                        )
                        pos=if (movedLeft!=null&&movedRight!=null&&movedLeft.third.second==movedRight.third.second){
                            Pair(movedLeft, movedRight)
                        }else{
                            Pair(leftTop, rightTop)
                        }
                    }else{
                        pos=Pair(leftTop, rightTop)
                    }
                }
                // Anchors both ends at the vertical center; a mismatch makes it type 3 with the
                // left center only, and that anchor may be null.
                2->{
                    val leftCenter=toUiPos(
                        pxRect.left,
                        pxRect.centerY(),
                        leftPageView,rightPageView
                    )
                    val rightCenter=toUiPos(
                        pxRect.right,
                        pxRect.centerY(),
                        leftPageView,rightPageView
                    )
                    if (leftCenter==null||rightCenter==null||leftCenter.third.second!=rightCenter.third.second){
                        shape.type=3
                        pos=Pair(leftCenter,null)
                    }else{
                        val centerPos=Pair(leftCenter,rightCenter)
                        val upperThird=toUiPos(
                            pxRect.left,
                            pxRect.top+pxRect.height()/3f,
                            leftPageView,rightPageView
                        )
                        val lowerThird=toUiPos(
                            pxRect.right,
                            pxRect.top+pxRect.height()/3f*2,
                            leftPageView,rightPageView
                        )
                        // If the one-third and two-thirds samples land on nodes with the same top,
                        // the shape is treated as one line and keeps the center anchors.
                        if (upperThird==null||lowerThird==null||upperThird.first.second==lowerThird.first.second){
                            pos=centerPos
                        }else{
                            //跨行时矫正左上角和右下角
                            var correctedPos:Pair<Triple<Pair<Float, Float>, Node, Pair<Int, SimplePageViewForHandWrite>>,
                                    Triple<Pair<Float, Float>, Node, Pair<Int, SimplePageViewForHandWrite>>>?=null
                            // A multi-line correction is tried only when one node-height below the
                            // center still lies inside the rect and the data position at the left
                            // edge there directly follows rightCenter's.
                            if (pxRect.centerY()+leftCenter.second.height<=pxRect.bottom
                                &&toUiPos(
                                    pxRect.left,
                                    pxRect.centerY()+leftCenter.second.height,
                                    leftPageView,rightPageView
                                )?.third?.first==rightCenter.third.first+1){
                                var leftTop=toUiPos(
                                    pxRect.left,
                                    pxRect.top,
                                    leftPageView,rightPageView
                                )
                                if (leftTop!=null){
                                    // A top edge more than 60% into its node is moved one node
                                    // height down when that stays inside the rect. Example: node
                                    // top 100, height 40, rect top 130 gives 0.75, so the lookup
                                    // runs at 170.
                                    if ((pxRect.top-leftTop.first.second)/leftTop.second.height.coerceAtLeast(1)>0.6f
                                        &&pxRect.top+leftTop.second.height<=pxRect.bottom){
                                        //处于字内将上顶点移向下一个字
                                        leftTop=toUiPos(
                                            pxRect.left,
                                            pxRect.top+leftTop.second.height,
                                            leftPageView,rightPageView
                                        )?:leftTop
                                    }
                                }else{
                                    // When the top lookup misses, it retries one center-node
                                    // height lower.
                                    leftTop=toUiPos(
                                        pxRect.left,
                                        pxRect.top+leftCenter.second.height,
                                        leftPageView,rightPageView
                                    )
                                }
                                if (leftTop!=null){
                                    var rightBottom=toUiPos(
                                        pxRect.right,
                                        pxRect.bottom,
                                        leftPageView,rightPageView
                                    )
                                    if (rightBottom!=null){
                                        // A bottom edge less than 40% into its node is moved up
                                        // one node height, as long as it stays below the rect top;
                                        // a miss instead retries one left-node height up.
                                        if ((pxRect.bottom-rightBottom.first.second)/rightBottom.second.height.coerceAtLeast(1)<0.4f
                                            &&pxRect.bottom-rightBottom.second.height>pxRect.top){
                                            rightBottom=toUiPos(
                                                pxRect.right,
                                                pxRect.bottom-rightBottom.second.height,
                                                leftPageView,rightPageView
                                            )?:rightBottom
                                        }
                                    }else{
                                        rightBottom=toUiPos(
                                            pxRect.right,
                                            pxRect.bottom-leftTop.second.height,
                                            leftPageView,rightPageView
                                        )
                                    }
                                    if (rightBottom!=null){
                                        correctedPos=Pair(leftTop,rightBottom)
                                    }
                                }
                            }
                            // Both corrected corners found gives type 4; otherwise the shape falls
                            // back to type 3 with the left center anchor.
                            if (correctedPos!=null){
                                shape.type=4
                                Objects.toString(correctedPos.first.third.first)
                                Objects.toString(correctedPos.second.third.first)
                                pos=correctedPos
                            }else{
                                shape.type=3
                                pos=Pair(centerPos.first,null)
                            }
                        }
                    }
                }
                else-> {
                    pos=Pair(toUiPos(
                        pxRect.left,
                        pxRect.centerY(),
                        leftPageView,rightPageView,true
                    ),null)
                }
            }

            val realPos=pos
            val leftCorner=realPos.first
            val rightCorner=realPos.second

            //填充形状数据
            if (leftCorner!=null){
                // Fills the left corner: data position, the single character at the node with
                // CR/LF removed (or node.toString() if there is no cursor or text), context text,
                // and chapter.
                shape.shapePosition.leftCornerInfo.apply {

                    dataPos=leftCorner.third.first

                    abstract=(leftPageView?:rightPageView)?.page?.cursor?.run {
                        getContentInChar(
                            leftCorner.third.second.chapterUid,
                            leftCorner.second.posInChar(),
                            leftCorner.second.posInChar(),
                            true
                        )?.replace("[\\r\\n]".toRegex(),"")
                    }?:leftCorner.second.toString()

                    contextAbstract=FullScreenHandWritingView.getContextAbs(
                        leftCorner.third.second.page,
                        leftCorner.third.first,
                        leftCorner.third.first
                    )

                    chapterUid= leftCorner.third.second.chapterUid

                    // Offsets are measured from the node's top-left and also stored as fractions
                    // of node width or height; coerceAtLeast(1) keeps a zero-sized node from
                    // dividing by zero.
                    val tempOffsetX=pxRect.left-leftCorner.first.first
                    topOffsetX=tempOffsetX.toInt()
                    topOffsetXPercent=tempOffsetX/leftCorner.second.width.coerceAtLeast(1)
                    // Only shapes still of type 2, which are single-line center-anchored, store an
                    // offset from the node's bottom edge.
                    if (shape.type==2){
                        val tempoffsetY=
                            pxRect.bottom-(leftCorner.first.second+leftCorner.second.height)
                        bottomOffsetY=tempoffsetY.toInt()
                        bottomOffsetYPercent=tempoffsetY/leftCorner.second.height.coerceAtLeast(1)
                    }
                    val tempOffsetY=pxRect.top-leftCorner.first.second
                    topOffsetY=tempOffsetY.toInt()
                    topOffsetYPercent=tempOffsetY/leftCorner.second.height.coerceAtLeast(1)
                    // A type 1 shape whose top offset exceeds 1.3 node widths or heights is
                    // demoted to type 3. Example: node width 30 and x offset 45 give 1.5.
                    if (shape.type==1){
                        if (topOffsetYPercent>1.3f||topOffsetXPercent>1.3f){
                            //偏移过大
                            shape.type=3
                        }
                    }
                }

            }

            if (rightCorner!=null){
                // Mirrors the left corner, measured from the rect's right edge. If the left corner
                // already demoted the shape, this corner is still filled but not rechecked.
                shape.shapePosition.rightCornerInfo.apply {


                    dataPos=rightCorner.third.first

                    abstract=(leftPageView?:rightPageView)?.page?.cursor?.run {
                        getContentInChar(
                            rightCorner.third.second.chapterUid,
                            rightCorner.second.posInChar(),
                            rightCorner.second.posInChar(),
                            true
                        )?.replace("[\\r\\n]".toRegex(),"")
                    }?:rightCorner.second.toString()

                    contextAbstract=FullScreenHandWritingView.getContextAbs(
                        rightCorner.third.second.page,
                        rightCorner.third.first,
                        rightCorner.third.first
                    )

                    chapterUid= rightCorner.third.second.chapterUid

                    val tempOffsetX=pxRect.right-rightCorner.first.first
                    topOffsetX=tempOffsetX.toInt()
                    topOffsetXPercent=tempOffsetX/rightCorner.second.width.coerceAtLeast(1)

                    if (shape.type==2){
                        val tempOffsetY=
                            pxRect.bottom-(rightCorner.first.second+rightCorner.second.height)
                        bottomOffsetY=tempOffsetY.toInt()
                        bottomOffsetYPercent=tempOffsetY/rightCorner.second.height.coerceAtLeast(1)
                    }
                    val tempOffsetY=pxRect.top-rightCorner.first.second
                    topOffsetY=tempOffsetY.toInt()
                    topOffsetYPercent=tempOffsetY/rightCorner.second.height.coerceAtLeast(1)
                    if (shape.type==1){
                        if (topOffsetYPercent>1.3f||topOffsetXPercent>1.3f){
                            //偏移过大
                            shape.type=3
                        }
                    }
                }
            }

            run {
                WRLog.log(Log.INFO, TAG,"shape type=${shape.mType} left=《${leftCorner?.second}》-${leftCorner?.third?.first} right=《${rightCorner?.second}》-${rightCorner?.third?.first}")
            }
        }
        // Re-inserts the shapes that were not new at the front, ahead of the processed ones.
        shapeList.addAll(0, beforeShapeList)
        WRLog.log(Log.INFO, TAG,"calculatePos end beforeShapeSize size =${size}  afterShapeSize=${beforeShapeList.size} cost=${DateUtil.getCost(sst)}")
    }

    /**
     * Empties the live list only; curShape and the timing fields are left as they are.
     */
    fun clear() {
        mutableShapeList.clear()
    }

    /**
     * Hit-tests the point against each shape's draw rects, then against its line rects within 5
     * px. It returns right after any removal, so the loops never continue over a modified list. If
     * a matching line is not actually removed, scanning goes on; false means nothing was erased.
     */
    fun erase(touchX: Float, touchY: Float):Boolean {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        mutableShapeList.size
        for (shape in shapeList) {
            for (rectF in shape.drawRect) {
                if (rectF.distanceToPoint(touchX,touchY)<=0f){
                    for (drawLineInfoMap in shape.drawLineRect) {
                        if (drawLineInfoMap.key.distanceToPoint(touchX,touchY)<=5f){
                            //删除形状
                            if (shape.mType==2){
                                shapeList.remove(shape)
                                val size = shapeList.size
                                val cost = DateUtil.getCost(elapsedRealtime)
                                return true
                            }
                            val line=drawLineInfoMap.value
                            //删除直线
                            val removeRes = shape.drawLineList.remove(line)
                            // The mapped entry removed from drawLineListMap is what gets removed
                            // from lineList.
                            shape.lineList.remove(shape.drawLineListMap.remove(line))
                            if (removeRes){
                                // A shape left with no lines is dropped from the list.
                                if (shape.drawLineList.isEmpty()){
                                    shapeList.remove(shape)
                                }
                                val size = shapeList.size
                                val cost = DateUtil.getCost(elapsedRealtime)

                                return true
                            }
                        }
                    }
                }
            }
        }
        val size = shapeList.size
        val cost = DateUtil.getCost(elapsedRealtime)
        return false
    }

    /**
     * Returns the first non-line shape in list order within 30 px of the point, with its index;
     * lines are never returned.
     */
    fun findNearShape(x: Float,y:Float): Pair<HandWriteShape, Int>? {
        shapeList.forEachIndexed { index, handWriteShape ->
            if (!handWriteShape.isLine()&&handWriteShape.distanceToPoint(x, y) <= NEAR_SHAPE_MAX_DISTANCE) {
                return Pair(handWriteShape, index)
            }
        }
        return null
    }

    /**
     * The new shape is appended to the live list, so it becomes lastedShape.
     */
    fun newShape(x: Float,y:Float,state:Int):HandWriteShape{
        val shape= HandWriteShape();shape.init(x,y)
        shape.state=state
        mutableShapeList.add(shape)
        return shape
    }

    /**
     * If DateUtil.getCost reports under 200 ms since the last onTouchUp, for example 150 ms, the
     * stroke joins the latest shape via addNew. Otherwise a new shape gets the current color
     * state, and the state advances.
     */
    fun onTouchDown(touchX: Float, touchY: Float) {
        var addLineResult=false
        val shape=lastedShape
        if (DateUtil.getCost(lastLineTime)<200L){
            //边写边连着前一根线
            if (shape!=null) {
                shape.addNew(touchX, touchY)
                addLineResult = true
                lastRectIndex = shapeList.size -1
                curShape=shape
            }
        }
        if (!addLineResult) {
            // 新写一个形状
            newShape(touchX, touchY, currentState).run {
                lastRectIndex = shapeList.size -1
                curShape=this
            }
            setCurrentState(currentState + 1)
        }
        hasNewLine = addLineResult
    }

    fun onTouchMove(touchX: Float, touchY: Float){
        curShape?.add(touchX,touchY)
    }

    fun onTouchUp() {
        lastLineTime=SystemClock.elapsedRealtime()
        curShape=null
        lastRectIndex=-1
        hasNewLine=false
    }

    /**
     * The shape list is copied as a new list holding the same shape objects, so calculatePos still
     * updates the live shapes' fields but not the live list's order. Page views are cloned on the
     * caller's thread before the coroutine starts. succAction runs on the IO dispatcher. Both
     * input bitmaps are recycled in every case, so callers must not use them after calling save.
     */
    fun save(
        context: Context,
        pageViewBitmap: Bitmap,
        pathBitmap: Bitmap,
        rangeStart: Int,
        rangeEnd: Int,
        succAction:(PencilNote, Set<Int>) -> Unit
    ){
        val shapeCopy= mutableListOf<HandWriteShape>()
        shapeCopy.addAll(mutableShapeList)
        val leftPageViewCopy=listener?.leftPageView?.let { SimplePageViewForHandWrite().apply { clonePageView(it) } }
        val rightPageViewCopy=listener?.rightPageView?.let { SimplePageViewForHandWrite().apply { clonePageView(it) } }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                calculatePos(context, shapeCopy,leftPageViewCopy,rightPageViewCopy)
                // Collects chapter ids from both corners of every shape, including whatever value
                // an unfilled corner holds.
                val involvedChapterUidsList= mutableSetOf<Int>()
                shapeCopy.forEach {
                    involvedChapterUidsList.add(it.shapePosition.leftCornerInfo.chapterUid)
                    involvedChapterUidsList.add(it.shapePosition.rightCornerInfo.chapterUid)
                }
                // The result is the page image with the stroke bitmap drawn over it, at the page
                // bitmap's size.
                val bitmap = Bitmap.createBitmap(pageViewBitmap.width,
                    pageViewBitmap.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                canvas.drawBitmap(pageViewBitmap,0f,0f,null)
                canvas.drawBitmap(pathBitmap,0f,0f,null)
                val picUri = WRImageSaver.saveInnerImage(context, bitmap, quality = 100)
                val data = writeShapeToFile(context,shapeCopy)

                val note = PencilNote()
                note.imageUrl = picUri?.toString() ?:""
                note.doddleDrawingUrl = data?.path ?:""
                note.imageWidth=pageViewBitmap.width
                note.imageHeight=pageViewBitmap.height
                note.updateTime = System.currentTimeMillis()
                note.type=1
                // The context text comes from the left page copy, or the right one when there is
                // no left page.
                val notePage=leftPageViewCopy?.page?:rightPageViewCopy?.page
                note.contextAbstract=FullScreenHandWritingView.getContextAbs(
                    notePage,
                    rangeStart,
                    rangeEnd)
                note.rangeStart=rangeStart
                note.rangeEnd=rangeEnd

                succAction(note,involvedChapterUidsList)
                bitmap.recycle()
            }
            catch (e:Exception){
                WRLog.log(Log.ERROR, TAG,"save failed",e)
            }
            finally {
                pageViewBitmap.recycle()
                pathBitmap.recycle()
            }
        }
    }

    /**
     * Supplies the live page views; save reads them once per call and clones them.
     */
    interface FullPageListener{
        val leftPageView: PageView?
        val rightPageView: PageView?
    }
}
