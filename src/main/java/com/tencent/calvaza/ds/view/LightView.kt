/*
 * Defines a lightweight custom view whose content comes from a DSL draw block and is redrawn when
 * named state flows emit. LightViewBuilder collects the size, lazily computed params, states, the
 * draw block and a click handler; build() creates the view and registers all of them. Each state
 * wraps a StateFlow collected on the main dispatcher under a SupervisorJob created on attach and
 * cancelled on detach; every emission calls invalidate unless that state's onChange block returns
 * false. Each onDraw runs the draw block against a DrawContextImp, which records shapes, drawables
 * and scales, renders them with the view's single Paint and then clears them. Touch and skin
 * callbacks write the pressState and skinTheme states, but only when the builder declared them.
 */
package com.tencent.calvaza.ds.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.collection.SimpleArrayMap
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.skin.IQMUISkinHandlerView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIResHelper
import com.tencent.calvaza.ds.getLoginStatusScopeNullable
import com.tencent.calvaza.ds.logger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Only the builder can supply the draw block and needLoginStatus; the public constructor gives an
 * empty draw block and a scope with no login parent.
 */
class LightView private constructor(
        context: Context,
        needLoginStatus: Boolean,
        private val draw: LightView.DrawContext.() -> Unit
) :
        View(context), IQMUISkinHandlerView {
    constructor(context: Context) : this(context, false, {})

    /**
     * Null only when needLoginStatus is set and no login scope exists; then job stays null, no
     * state is ever collected, and launch/async return null.
     */
    private val scope: LightViewScope?
    private val viewScopeContext: LightViewCoroutineContext
    /**
     * Recreated on every attach and cancelled on detach; collectors and launch/async coroutines
     * are its children, so detaching stops all of them.
     */
    private var job: Job? = null

    /**
     * Keyed by state key; a second registration under the same key replaces the entry and cancels
     * the old collector.
     */
    private val stateMap = hashMapOf<String, LightViewStateImp<*>>()
    private val paramMap = hashMapOf<String, Lazy<*>>()

    /**
     * Lazy because DrawContextImp reads view.paint in its initializers, and paint is declared
     * further down, so it is not yet set while this property would be initialized.
     */
    private val drawContext: DrawContextImp by lazy(LazyThreadSafetyMode.NONE) { DrawContextImp(this) }

    /**
     * Builds new params on each read from the current size, which can be MATCH_PARENT (-1) when
     * the builder left a dimension unset.
     */
    val layoutParams: ViewGroup.MarginLayoutParams
        get() {
            return ViewGroup.MarginLayoutParams(lightWidth, lightHeight)
        }

    private var lightWidth: Int = 0
    private var lightHeight: Int = 0

    /**
     * Skips requestLayout when the size is unchanged; height defaults to width for square views.
     */
    fun setSize(width: Int, height: Int = width) {
        if (lightWidth == width && lightHeight == height) {
            return
        }
        lightWidth = width
        lightHeight = height
        requestLayout()
    }

    /**
     * When the key is absent the lookup yields null, which is then cast to S unchecked.
     */
    @LightViewDsl
    fun <S> state(key: String): S {
        return stateMap[key]?.state as S
    }

    @LightViewDsl
    fun <P> param(key: String): P {
        return paramMap[key]?.value as P
    }

    @LightViewDsl
    fun <S> setState(key: String, block: () -> S): LightViewInnerState<S> {
        val oldState = stateMap[key]
        return if (oldState == null) {
            val newState = LightViewInnerStateImp(key, block())
            registerState(newState)
            newState
        } else {
            updateState(oldState, key, block)
        }
    }

    @LightViewDsl
    fun <S> setStateIfExist(key: String, block: () -> S): LightViewInnerState<S>? {
        val state = stateMap[key] ?: return null
        return updateState(state, key, block)
    }

    @LightViewDsl
    fun <P> setParam(key: String, block: () -> P) {
        setParam(key, lazy(LazyThreadSafetyMode.NONE, block))
    }

    /**
     * First write wins: a key already present keeps its old lazy, so params set in build() cannot
     * be replaced later.
     */
    private fun <P> setParam(key: String, block: Lazy<P>) {
        if (paramMap.containsKey(key)) {
            return
        }
        paramMap[key] = block
    }

    private fun <S> updateState(
            state: LightViewStateImp<*>,
            key: String,
            block: () -> S
    ): LightViewInnerState<S> {
        // Flow-backed external states are read-only here; only states holding their own
        // MutableStateFlow may be written.
        if (state !is LightViewInnerStateImp<*>) {
            throw IllegalStateException("cannot change external state value $key")
        }
        return (state as LightViewInnerStateImp<S>).also {
            it.state = block()
        }
    }

    /**
     * The coroutine is a child of the current attachment job, so it is cancelled on detach;
     * returns null while detached or without a scope.
     */
    @LightViewDsl
    @Suppress("unused")
    fun launch(
            context: CoroutineContext = EmptyCoroutineContext,
            block: suspend CoroutineScope.() -> Unit
    ) = job?.let { scope?.launch(context + it, block = block) }

    @LightViewDsl
    @Suppress("unused")
    fun <T> async(
            context: CoroutineContext = EmptyCoroutineContext,
            block: suspend CoroutineScope.() -> T
    ) = job?.let { scope?.async(context + it, block = block) }

    /**
     * Collection starts at once only if the view is attached; otherwise collect() returns null and
     * onAttachedToWindow starts it.
     */
    private fun <S> registerState(status: LightViewStateImp<S>) {
        // cancel old state
        stateMap.put(status.key, status)?.cancel()
        status.collect(this)
    }

    private class LightViewScope(parentScope: CoroutineScope?, view: LightView) : CoroutineScope {
        /**
         * Main dispatcher puts collectors and invalidate on the UI thread; a login parent scope's
         * Job, when present, becomes the parent of the per-attach SupervisorJob.
         */
        override val coroutineContext: CoroutineContext =
                (parentScope?.coroutineContext ?: EmptyCoroutineContext) +
                        Dispatchers.Main +
                        LightViewCoroutineContext(view)
    }

    interface LightViewState<S> {
        val key: String

        fun onChange(block: (suspend CoroutineScope.(S) -> Boolean)?)

        val state: S
    }

    interface LightViewInnerState<S> : LightViewState<S> {
        override var state: S
    }

    /**
     * Wraps any StateFlow; the collector and onChange block are per state, not per view.
     */
    private open class LightViewStateImp<S>(override val key: String, private val flow: StateFlow<S>) : LightViewState<S> {
        private var collector: Job? = null

        private var onChangeBlock: (suspend CoroutineScope.(S) -> Boolean)? = null

        fun cancel() {
            collector?.cancel()
            collector = null
        }

        override val state: S
            get() = flow.value

        /**
         * The block decides per emission whether to redraw: returning false suppresses invalidate,
         * while true or no block redraws.
         */
        final override fun onChange(block: (suspend CoroutineScope.(S) -> Boolean)?) {
            onChangeBlock = block
        }

        /**
         * Idempotent while a collector is active. Since a StateFlow replays its current value, a
         * new collector usually triggers one invalidate right away.
         */
        fun collect(view: LightView): Job? {
            if (collector?.isActive == true) {
                return collector
            }
            val job = view.job ?: return null
            collector = view.scope?.launch(job) {
                flow.collect { new ->
                    if (onChangeBlock?.invoke(this, new) != false) {
                        view.invalidate()
                    }
                }
            }
            return collector
        }
    }

    /**
     * The secondary constructor lets callers pass a plain initial value; writes go straight to the
     * MutableStateFlow, which skips emitting values equal to the current one.
     */
    private class LightViewInnerStateImp<S>(override val key: String, val mutableFlow: MutableStateFlow<S>) : LightViewStateImp<S>(key, mutableFlow), LightViewInnerState<S> {
        constructor(key: String, initialStatue: S) : this(key, MutableStateFlow(initialStatue))

        override var state: S
            get() = super.state
            set(value) {
                mutableFlow.value = value
            }
    }

    private interface DrawWork {
        fun render(canvas: Canvas, paint: Paint)
    }

    /**
     * Sets bounds, alpha and optional tint on the drawable itself before drawing, so the same
     * drawable object reused elsewhere keeps these settings.
     */
    private class DrawableDrawWork(private val drawable: Drawable, private val rect: Rect, private val alpha: Int, private val tintColor: Int?) : DrawWork {
        override fun render(canvas: Canvas, paint: Paint) {
            drawable.bounds = rect
            drawable.alpha = alpha
            tintColor?.let { drawable.setTint(it) }
            drawable.draw(canvas)
        }
    }

    /**
     * Holds one Path plus the paint settings captured when it was started, so every shape in the
     * path shares those settings.
     */
    private class PathDrawWork(
            val path: Path,
            val color: Int,
            val strokeWidth: Float,
            val style: Paint.Style,
            val strokeCap: Paint.Cap
    ) : DrawWork {
        /**
         * Writes its settings into the view's single Paint, so later works and reset() see
         * whatever the last rendered path set.
         */
        override fun render(canvas: Canvas, paint: Paint) {
            paint.color = color
            paint.strokeWidth = strokeWidth
            paint.style = style
            paint.strokeCap = strokeCap
            canvas.drawPath(path, paint)
        }
    }

    private class ScaleDrawWork(
            val point: PointF,
            val scale: Float
    ) : DrawWork {
        /**
         * Changes the canvas matrix around point, so the scale applies to every work rendered
         * after it in the same pass.
         */
        override fun render(canvas: Canvas, paint: Paint) {
            canvas.scale(scale, scale, point.x, point.y)
        }
    }

    /**
     * Records draw calls as a list of works during the draw block and replays them in order on
     * render.
     */
    private class DrawContextImp(override val view: LightView) : DrawContext {

        override var color: Int = view.paint.color
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                // Marks that the next shape must start a new path with the new settings instead of
                // appending to the current one.
                isChanged = true
            }

        override var strokeWidth: Float = view.paint.strokeWidth
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                isChanged = true
            }
        override var style: Paint.Style = view.paint.style
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                isChanged = true
            }

        override var strokeCap: Paint.Cap = view.paint.strokeCap
            set(value) {
                if (field == value) {
                    return
                }
                field = value
                isChanged = true
            }

        /**
         * Set by any property setter that changes a value; cleared when a new path work is
         * started.
         */
        private var isChanged = false
        private val works = arrayListOf<DrawWork>()

        /**
         * Batches shapes: e.g. color=red, circle, rect give one path; then color=blue, circle
         * starts a second. A pic or scale recorded in between also forces a new path, since the
         * last work is then not a PathDrawWork.
         */
        private fun currentWork(): PathDrawWork {
            return if (isChanged || works.lastOrNull() !is PathDrawWork) {
                PathDrawWork(Path(), color, strokeWidth, style, strokeCap).also {
                    works.add(it)
                    isChanged = false
                }
            } else {
                works.last() as PathDrawWork
            }
        }

        override fun pic(drawable: Drawable?, rect: Rect, alpha: Double, tintColor: Int?) {
            // A null drawable is ignored; alpha 1.0 maps to 255 and 0.5 to 127 after truncation.
            drawable?.let { works.add(DrawableDrawWork(it, rect, (alpha * 255).toInt(), tintColor)) }
        }

        override fun circle(point: PointF, radius: Float) {
            currentWork().path.addCircle(point.x, point.y, radius, Path.Direction.CW)
        }

        /**
         * The square bounds come from centre and radius; with the default sweep of 0 the arc adds
         * nothing visible.
         */
        override fun ark(point: PointF, radius: Float, start: Float, sweep: Float) {
            currentWork().path.addArc(point.x - radius, point.y - radius, point.x + radius, point.y + radius, start, sweep)
        }

        override fun rect(point: PointF, width: Float, height: Float) {
            currentWork().path.addRect(point.x, point.y, point.x + width, point.y + height, Path.Direction.CW)
        }

        /**
         * Works render in the order they were recorded, so later ones paint over earlier ones.
         */
        fun render(canvas: Canvas) {
            if (works.isEmpty()) {
                return
            }
            works.forEach { it.render(canvas, view.paint) }
        }

        /**
         * Copies the shared paint's current values back into the properties and drops all works,
         * so each frame starts from an empty list.
         */
        fun reset() {
            color = view.paint.color
            strokeWidth = view.paint.strokeWidth
            style = view.paint.style
            strokeCap = view.paint.strokeCap
            works.clear()
        }

        override fun scale(point: PointF, scale: Float) {
            works.add(ScaleDrawWork(point, scale))
        }
    }

    interface DrawContext {
        fun circle(point: PointF, radius: Float)

        fun ark(point: PointF, radius: Float, start: Float = 0f, sweep: Float = 0f)

        fun rect(point: PointF, width: Float, height: Float)

        var color: Int

        val view: LightView

        var strokeWidth: Float

        var style: Paint.Style

        var strokeCap: Paint.Cap

        @Suppress("unused")
        val Int.attrColor: Int
            get() {
                // The local name must be skinTheme because LightViewStates looks states up by
                // property name; without a declared SkinState this throws IllegalStateException.
                val skinTheme: Resources.Theme by States
                return QMUIResHelper.getAttrColor(skinTheme, this)
            }

        fun pic(drawable: Drawable?, rect: Rect = matchParentRect, alpha: Double = 1.0, tintColor: Int? = null)

        fun scale(point: PointF, scale: Float)
    }

    companion object {
        // for inner state
        const val INNER_STATE_NAME_PRESS_STATE = "pressState"
        const val INNER_STATE_NAME_SKIN_THEME = "skinTheme"

        private const val TAG = "LightView"

        @LightViewDsl
        fun <S> LightView.DrawContext.WithState(key: String, block: S.() -> Unit) {
            view.state<S>(key).block()
        }

        /**
         * Covers the whole view using its current laid-out width and height; zero before layout.
         */
        val LightView.DrawContext.matchParentRect get() = Rect(0, 0, width, height)

        /**
         * Lets draw blocks write `val x: T by Params` with the property name as the param key.
         */
        val LightView.DrawContext.Params get() = view.Params

        val LightView.DrawContext.States get() = view.States

        /** The same states, under the lower-case name the draw blocks use (`val x: T by states`). */
        @get:JvmName("getStatesOf")
        val LightView.DrawContext.states get() = view.States

        /** pic with the tint named `color`, as the player bar calls it. */
        fun LightView.DrawContext.pic(drawable: Drawable?, rect: Rect = matchParentRect, alpha: Double = 1.0, color: Int?) {
            pic(drawable, rect, alpha, tintColor = color)
        }

        /**
         * Shrinks each side by size, e.g. Rect(0, 0, 100, 100).padding(10) gives Rect(10, 10, 90,
         * 90); a negative size grows the rect.
         */
        fun Rect.padding(size: Int): Rect {
            return Rect(left + size, top + size, right - size, bottom - size)
        }

        val LightView.DrawContext.width get() = view.width

        val LightView.DrawContext.height get() = view.height

        val LightView.DrawContext.center get() = PointF(width / 2f, height / 2f)

        /**
         * Centres a dp-sized box: on a 300px-wide view at density 2, widthInDp 24 gives w = 48 and
         * left = (300 - 48) / 2 = 126, so the box spans 126 to 174.
         */
        fun LightView.DrawContext.centerRect(widthInDp: Int, heightInDp: Int = widthInDp): Rect {
            val w = dp(widthInDp)
            val h = dp(heightInDp)
            val hp = (view.width - w) / 2
            val vp = (view.height - h) / 2
            return Rect(hp, vp, hp + w, vp + h)
        }

        @LightViewDsl
        fun <P> LightView.DrawContext.WithParam(key: String, block: P.() -> Unit) {
            val param by view.param<LightViewState<P>>(key)
            param.block()
        }

        /**
         * Returns exact fractional pixels, unlike dp(), which gives the whole-pixel value from
         * QMUI's dip.
         */
        fun LightView.DrawContext.dpf(dp: Double): Float {
            return (dp * view.resources.displayMetrics.density).toFloat()
        }

        fun LightView.DrawContext.dpf(dp: Int): Float {
            return dp * view.resources.displayMetrics.density
        }

        fun LightView.DrawContext.dp(dp: Int): Int {
            return view.context.dip(dp)
        }

        class LightViewBuilder(private val context: Context) {

            /**
             * Both dimensions default to MATCH_PARENT until width()/height() set them in dp.
             */
            val size: LightViewSize = LightViewSize(context)

            var needLoginStatus: Boolean = false

            @LightViewDsl
            fun PressState(onChange: (suspend CoroutineScope.(Boolean) -> Boolean)? = null): LightViewInnerState<Boolean> {
                return State(INNER_STATE_NAME_PRESS_STATE, false, onChange)
            }

            @LightViewDsl
            fun SkinState(onChange: (suspend CoroutineScope.(Resources.Theme) -> Boolean)? = null): LightViewInnerState<Resources.Theme> {
                // Before any skin is set the manager has no theme of its own; the view's context theme stands in.
                return State(INNER_STATE_NAME_SKIN_THEME, QMUISkinManager.defaultInstance(context).currentTheme ?: context.theme, onChange)
            }

            @LightViewDsl
            fun <P> Param(key: String, block: () -> P): Lazy<P> {
                val param = lazy(LazyThreadSafetyMode.NONE, block)
                paramList[key] = param
                return param
            }

            @LightViewDsl
            fun <S> State(key: String, initialStatue: S, onChange: (suspend CoroutineScope.(S) -> Boolean)? = null): LightViewInnerState<S> {
                return LightViewInnerStateImp(key, initialStatue).apply { onChange(onChange) }.also { stateList.add(it) }
            }

            @LightViewDsl
            fun <S> State(key: String, flow: StateFlow<S>, onChange: (suspend CoroutineScope.(S) -> Boolean)? = null): LightViewState<S> {
                return LightViewStateImp(key, flow).apply { onChange(onChange) }.also { stateList.add(it) }
            }

            @LightViewDsl
            fun Draw(block: DrawContext.() -> Unit) {
                draw = block
            }

            @LightViewDsl
            fun Drawable(block: () -> Int): () -> Drawable? = {
                AppCompatResources.getDrawable(context, block())
            }

            @LightViewDsl
            fun Click(delay: Long = 0, block: LightView.() -> Unit) {
                clickDelay = delay
                onClick = block
            }

            /**
             * Order matters: params are copied before any external setParam can claim their keys,
             * and states are registered last; a missing draw block becomes an empty one.
             */
            fun build(): LightView = LightView(context, needLoginStatus, draw ?: {}).also { view ->
                view.setSize(size.width, size.height)
                paramList.forEach { view.setParam(it.key, it.value) }
                stateList.forEach { view.registerState(it) }
                onClick?.let { block ->
                    if (clickDelay < 1) {
                        view.setOnClickListener { view.block() }
                    } else {
                        view.setOnClickListener(object : View.OnClickListener {
                            private var lastClickTime = 0L

                            override fun onClick(v: View?) {
                                val currentTime = SystemClock.elapsedRealtime()
                                // The first click always passes; with delay 500, clicks at 1000,
                                // 1300 and 1600 ms fire, drop (300 is not over 500) and fire (600
                                // is over 500), since only accepted clicks move lastClickTime.
                                if (lastClickTime == 0L || currentTime - lastClickTime > clickDelay) {
                                    lastClickTime = currentTime
                                    view.block()
                                }
                            }

                        })
                    }
                }
            }

            private val stateList = arrayListOf<LightViewStateImp<*>>()
            private val paramList = linkedMapOf<String, Lazy<*>>()

            private var draw: (DrawContext.() -> Unit)? = null
            private var clickDelay: Long = 0
            private var onClick: (LightView.() -> Unit)? = null
        }

        class LightViewSize(private val context: Context) {
            var width: Int = ViewGroup.LayoutParams.MATCH_PARENT

            @LightViewDsl
            fun width(width: Int): LightViewSize {
                // Converts dp to pixels at set time, so the builder's size is always in pixels.
                this.width = context.dip(width)
                return this
            }

            var height: Int = ViewGroup.LayoutParams.MATCH_PARENT

            @LightViewDsl
            fun height(height: Int): LightViewSize {
                this.height = context.dip(height)
                return this
            }
        }
    }

    inner class LightViewParams internal constructor() {
        /**
         * The delegated property's name is the param key; a missing key throws instead of
         * returning null.
         */
        operator fun <P> getValue(thisRef: Any?, property: KProperty<*>): P {
            val lazy = paramMap[property.name] ?: throw IllegalStateException("no such params in light view ${property.name}")
            return lazy.value as P
        }
    }

    inner class LightViewStates internal constructor() {
        operator fun <S> getValue(thisRef: Any?, property: KProperty<*>): S {
            val stateImp = stateMap[property.name] ?: throw IllegalStateException("no such state in light view ${property.name}")
            return stateImp.state as S
        }

        /**
         * Writes only inner states; an external flow-backed state or a missing key throws
         * IllegalStateException.
         */
        operator fun <S> setValue(thisRef: Any?, property: KProperty<*>, value: S) {
            val stateImp = stateMap[property.name] ?: throw IllegalStateException("no such state in light view ${property.name}")
            val innerState = stateImp as? LightViewInnerStateImp<S>
                    ?: throw IllegalStateException("external state cannot be mutated ${property.name}")
            innerState.state = value
        }

        private fun <S, T> getStateByProperty(property: KProperty<*>, block: LightViewStateImp<S>.() -> T): T {
            val stateImp = stateMap[property.name] ?: throw IllegalStateException("no such state in light view ${property.name}")
            return (stateImp as LightViewStateImp<S>).block()
        }
    }

    /**
     * Shared by every path work; each work overwrites color, stroke width, style and cap before
     * drawing.
     */
    private val paint: Paint = Paint().also {
        it.isAntiAlias = true
    }

    @LightViewDsl
    val Params = LightViewParams()

    @LightViewDsl
    val States = LightViewStates()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh SupervisorJob per attach, so a failing child does not cancel the others; its
        // parent is the scope's Job if the scope has one.
        job = scope?.let { SupervisorJob(it.coroutineContext[Job]) }
        // Restarts every collector under the new job, since detaching cancelled the old ones.
        stateMap.forEach {
            it.value.cancel()
            it.value.collect(this)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            // Down, pointer down and button press set pressed; move leaves it unchanged; every
            // other action, such as up or cancel, clears it.
            when (action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_POINTER_DOWN,
                MotionEvent.ACTION_BUTTON_PRESS -> {
                    setStateIfExist(INNER_STATE_NAME_PRESS_STATE) {
                        true
                    }
                }
                MotionEvent.ACTION_MOVE -> {

                }
                else -> {
                    setStateIfExist(INNER_STATE_NAME_PRESS_STATE) {
                        false
                    }
                }
            }
        }
        // Delegates to View so clicks and the installed OnClickListener still work.
        return super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
        job = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize uses lightWidth/lightHeight only when the spec is UNSPECIFIED; under
        // AT_MOST or EXACTLY the parent's size wins.
        setMeasuredDimension(
                getDefaultSize(lightWidth, widthMeasureSpec),
                getDefaultSize(lightHeight, heightMeasureSpec)
        )
    }

    /**
     * Record, replay, clear: the draw block runs on every frame, and without reset the works would
     * pile up from frame to frame.
     */
    override fun onDraw(canvas: Canvas) {
        val drawContext = drawContext
        drawContext.draw()
        drawContext.render(canvas)
        drawContext.reset()
    }

    /**
     * Skin changes reach the draw block only through the skinTheme state, which redraws through
     * its collector.
     */
    override fun handle(manager: QMUISkinManager, skinIndex: Int, theme: Resources.Theme, attrs: SimpleArrayMap<String, Int>?) {
        setStateIfExist(INNER_STATE_NAME_SKIN_THEME) { theme }
    }

    init {
        // With needLoginStatus and no login scope, scope stays null and a warning is logged; the
        // view still draws but never reacts to state changes.
        scope =
                if (needLoginStatus) {
                    getLoginStatusScopeNullable()?.let { LightViewScope(it, this) }.also { scope ->
                        scope ?: logger.warn(TAG, "init: need loginStatus but no scope")
                    }
                } else {
                    LightViewScope(null, this)
                }
        viewScopeContext = LightViewCoroutineContext(this)

    }
}
