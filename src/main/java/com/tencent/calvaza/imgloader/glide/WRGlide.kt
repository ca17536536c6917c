/*
 * Wraps Glide for the app's image loading. with() returns the app's WRGlideRequests from Glide for
 * a context, activity, fragment or view. Any exception during that lookup falls back to a shared
 * request manager whose requests do nothing. That fallback is built lazily in
 * getEmptyRequestManager from the application context held by ModuleContext, and it produces
 * EmptyRequest builders whose into and submit calls never start a load. Disk cache size and
 * clearing are delegated to WRDiskCache, and dump reports bitmap pool statistics.
 */
package com.tencent.calvaza.imgloader.glide

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import com.bumptech.glide.manager.RequestManagerTreeNode
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestFutureTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.imgloader.diskcache.WRDiskCache
import com.tencent.calvaza.modulecontext.ModuleContext

open class WRGlide {
    /**
     * Created on the first fallback, then shared by every failed with() call on this instance.
     */
    private lateinit var emptyRequestManager: WRGlideRequests
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private val TAG = javaClass.simpleName

    @JvmOverloads
    fun clearDiskCache(diskCache: String? = null) {
        WRDiskCache.clearDiskCache(diskCache)
    }

    /**
     * Returns an empty string unless Glide's pool is an LruBitmapPool. In that case its hit, miss
     * and eviction counts and its sizes are joined into one line ending in a newline.
     */
    fun dump(context: Context): String {
        var s = ""

        val glide = get(context)

        if (glide.bitmapPool is LruBitmapPool) {
            val lruBitmapPool = glide.bitmapPool as LruBitmapPool
            s += "Glide.BitmapPool" +
                    ":Hits=" + lruBitmapPool.hitCount() +
                    ", misses=" + lruBitmapPool.missCount() +
                    ", evictions=" + lruBitmapPool.evictionCount() +
                    ", currentSize=" + lruBitmapPool.currentSize +
                    ", maxSize=" + lruBitmapPool.maxSize + "\n"
        }

        return s
    }

    operator fun get(context: Context): Glide {
        return Glide.get(context)
    }

    // Fallback manager whose requests never load anything
    internal fun getEmptyRequestManager(): WRGlideRequests {
        if (!::emptyRequestManager.isInitialized) {
            emptyRequestManager = object : WRGlideRequests(Glide.get(ModuleContext.app.context),
                    object : Lifecycle {
                        override fun addListener(listener: LifecycleListener) {}

                        override fun removeListener(listener: LifecycleListener) {}
                    },
                    object : RequestManagerTreeNode {
                        override fun getDescendants(): Set<RequestManager> = LinkedHashSet()
                    },
                    ModuleContext.app.context) {
                override fun <ResourceType> `as`(resourceClass: Class<ResourceType>): WRGlideRequest<ResourceType> {
                    return EmptyRequest(glide, this, resourceClass, context)
                }
            }
        }
        return emptyRequestManager
    }

    @JvmOverloads
    fun sizeOfDiskCache(diskCache: String? = null): Long {
        return WRDiskCache.sizeOfDiskCache(diskCache)
    }

    /**
     * The cast assumes Glide is set up to hand out WRGlideRequests. A failed cast, or Glide
     * refusing the target (such as a destroyed activity), is logged and replaced by the no-op
     * manager, so callers never receive null.
     */
    fun with(context: Context): WRGlideRequests {
        try {
            return Glide.with(context) as WRGlideRequests
        } catch (exception: Exception) {
            ELog.imageLog(Log.ERROR, TAG,  "get WRGlideRequests with Context failed", exception)
            return getEmptyRequestManager()
        }
    }

    fun with(activity: Activity): WRGlideRequests {
        try {
            return Glide.with(activity) as WRGlideRequests
        } catch (exception: Exception) {
            ELog.imageLog(Log.ERROR, TAG,  "get WRGlideRequests with Activity failed", exception)
            return getEmptyRequestManager()
        }
    }

    fun with(activity: FragmentActivity): WRGlideRequests {
        try {
            return Glide.with(activity)  as WRGlideRequests
        } catch (exception: Exception) {
            ELog.imageLog(Log.ERROR, TAG,  "get WRGlideRequests with FragmentActivity failed", exception)
            return getEmptyRequestManager()
        }
    }

    fun with(fragment: Fragment): WRGlideRequests {
        try {
            return Glide.with(fragment)  as WRGlideRequests
        } catch (exception: Exception) {
            ELog.imageLog(Log.ERROR, TAG,  "get WRGlideRequests with Fragment failed", exception)
            return getEmptyRequestManager()
        }
    }

    @Deprecated("", ReplaceWith("with(Fragment)"))
    fun with(fragment: android.app.Fragment): WRGlideRequests {
        try {
            return Glide.with(fragment)  as WRGlideRequests
        } catch (exception: Exception) {
            ELog.imageLog(Log.ERROR, TAG,  "get WRGlideRequests with Fragment failed", exception)
            return getEmptyRequestManager()
        }
    }

    fun with(view: View): WRGlideRequests {
        try {
            return Glide.with(view)  as WRGlideRequests
        } catch (exception: Exception) {
            ELog.imageLog(Log.ERROR, TAG,  "get WRGlideRequests with View failed", exception)
            return getEmptyRequestManager()
        }
    }

    /**
     * Request builder that accepts any load call but never starts one; each terminal method hands
     * back a target or future that stays idle.
     */
    private class EmptyRequest<TranscodeType>(glide: Glide, requestManager: RequestManager,
                                        transcodeClass: Class<TranscodeType>, context: Context) :
            WRGlideRequest<TranscodeType>(glide, requestManager, transcodeClass, context){

        override fun into(view: ImageView): ViewTarget<ImageView, TranscodeType> {
            return object : ViewTarget<ImageView, TranscodeType>(view){
                /**
                 * Left empty: nothing ever loads, so the view keeps whatever it already showed.
                 */
                override fun onResourceReady(resource: TranscodeType & Any, transition: Transition<in TranscodeType>?) {
                }

            }
        }

        override fun submit(width: Int, height: Int): FutureTarget<TranscodeType> {
            val target = RequestFutureTarget<TranscodeType>(width, height)
            // Cancelled up front, so get() on the returned future throws CancellationException at
            // once instead of waiting for a result that never comes.
            target.cancel(true)
            return target
        }

        override fun into(width: Int, height: Int): FutureTarget<TranscodeType> {
            return submit(width, height)
        }

        /**
         * The caller's target is returned as is and receives no callbacks.
         */
        override fun <Y : Target<TranscodeType>> into(target: Y): Y {
            return target
        }
    }
}
