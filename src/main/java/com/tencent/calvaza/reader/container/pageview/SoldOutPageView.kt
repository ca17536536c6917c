/*
 * An empty-state page that shows a load-error message when first created. Each time a page is
 * assigned, it switches to the sold-out title and content. The view consumes every touch event
 * itself and passes it to EmptyView's normal dispatch through onLogicTouchEvent. A gesture
 * starting with ACTION_DOWN resets handledTouchEvent, and interceptTouch reports that flag to the
 * touch container.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.view.MotionEvent

import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.ui.emptyView.EmptyView

class SoldOutPageView(context : Context) : EmptyView(context), PageViewInf, TouchInterface{

    init {
        super.show(resources.getString(R.string.load_error), null)
    }

    private var handledTouchEvent: Boolean = false

    override var actionHandler : PageViewActionDelegate? = null
    override var page : Page = Page()
        set(value) {
            field = value
            super.show(false,
                    context.getString(com.tencent.calvaza.eink.R.string.reader_soldout_title),
                    context.getString(com.tencent.calvaza.eink.R.string.reader_soldout_content), null, null)
        }


    override fun cancel() {}
    /**
     * Returning true claims the whole gesture, so parent views never receive its later events as
     * unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onLogicTouchEvent(ev)
        return true
    }

    override fun interceptTouch(ev : MotionEvent) : Boolean {
        // a new gesture starts with ACTION_DOWN: reset the handled flag
        if (ev.action == MotionEvent.ACTION_DOWN) {
            handledTouchEvent = false
        }
        return handledTouchEvent
    }

    override fun onLogicTouchEvent(ev : MotionEvent) : Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            handledTouchEvent = false
        }

        // Calls EmptyView's dispatch directly; calling this class's own dispatchTouchEvent would
        // loop back into onLogicTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

}
