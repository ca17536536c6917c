// Stand-in for Anko's layout view groups with lparams (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("ClassName", "unused")

package org.jetbrains.anko

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView

/** A LinearLayout whose children, built in its DSL block, take LinearLayout.LayoutParams through lparams. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {

    inline fun <T : View> T.lparams(c: Context?, attrs: AttributeSet?, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = LinearLayout.LayoutParams(c!!, attrs!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = LinearLayout.LayoutParams(width, height)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = LinearLayout.LayoutParams(width, height, weight)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.LayoutParams?, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = LinearLayout.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.MarginLayoutParams?, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = LinearLayout.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

}

/** A FrameLayout whose children, built in its DSL block, take FrameLayout.LayoutParams through lparams. */
open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {

    inline fun <T : View> T.lparams(c: Context?, attrs: AttributeSet?, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = FrameLayout.LayoutParams(c!!, attrs!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    /**
     * Anko's _FrameLayout also has an lparams that takes width, height and gravity. This stub has
     * none, so a call that passes gravity does not compile against it.
     */
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = FrameLayout.LayoutParams(width, height)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.LayoutParams?, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = FrameLayout.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.MarginLayoutParams?, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = FrameLayout.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

}

/** A RelativeLayout whose children, built in its DSL block, take RelativeLayout.LayoutParams through lparams. */
open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {

    inline fun <T : View> T.lparams(c: Context?, attrs: AttributeSet?, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = RelativeLayout.LayoutParams(c!!, attrs!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.LayoutParams?, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = RelativeLayout.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.MarginLayoutParams?, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = RelativeLayout.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

}

/** A ScrollView whose children, built in its DSL block, take FrameLayout.LayoutParams through lparams. */
open class _ScrollView(ctx: Context) : ScrollView(ctx) {

    inline fun <T : View> T.lparams(c: Context?, attrs: AttributeSet?, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = FrameLayout.LayoutParams(c!!, attrs!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    /**
     * As in _FrameLayout, Anko's gravity form of lparams is missing here.
     */
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = FrameLayout.LayoutParams(width, height)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.LayoutParams?, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = FrameLayout.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(source: ViewGroup.MarginLayoutParams?, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val layoutParams = FrameLayout.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

}

/** A RecyclerView whose children, built in its DSL block, take RecyclerView.LayoutParams through lparams. */
open class _RecyclerView(ctx: Context) : RecyclerView(ctx) {

    inline fun <T : View> T.lparams(c: Context?, attrs: AttributeSet?, init: RecyclerView.LayoutParams.() -> Unit = {}): T {
        val layoutParams = RecyclerView.LayoutParams(c!!, attrs!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RecyclerView.LayoutParams.() -> Unit = {}): T {
        val layoutParams = RecyclerView.LayoutParams(width, height)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

    /**
     * Anko also has lparams that take a MarginLayoutParams or a RecyclerView.LayoutParams source,
     * and this stub does not. A MarginLayoutParams passed here comes in as a plain
     * ViewGroup.LayoutParams, so that constructor copies only width and height, and its margins
     * are dropped.
     */
    inline fun <T : View> T.lparams(source: ViewGroup.LayoutParams?, init: RecyclerView.LayoutParams.() -> Unit = {}): T {
        val layoutParams = RecyclerView.LayoutParams(source!!)
        layoutParams.init()
        this@lparams.layoutParams = layoutParams
        return this
    }

}
