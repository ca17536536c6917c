/*
 * Drives the loading row of the comment list, showing a spinner or a message by the module's
 * failed flag. Render remembers the module, and both tapping the message and the row attaching to
 * a window hand that module to restartListener.
 */
package com.tencent.calvaza.review.detail.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import butterknife.BindView
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.singlereviewservice.comment.LoadingCommentViewModule

class CommentLoadingDirector(root: View, restartListener: (LoadingCommentViewModule) -> Unit)
    : ViewDirector(root) {

    @BindView(R.id.comment_list_loading_item_view_loading)
    lateinit var loadingView: QMUILoadingView

    @BindView(R.id.comment_list_loading_item_tv_msg)
    lateinit var msgTv: AppCompatTextView

    /**
     * Null until the first render, so clicks or attaches before it do nothing.
     */
    private var mLastModule: LoadingCommentViewModule? = null

    init {
        msgTv.setOnClickListener {
            mLastModule?.let(restartListener)
        }
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
            }

            override fun onViewAttachedToWindow(v: View) {
                // Fires whether or not the module failed, so a reattached row re-invokes the
                // listener for its current module.
                mLastModule?.let(restartListener)
            }
        })
    }

    fun render(module: LoadingCommentViewModule) {
        mLastModule = module
        if (module.isFailed) {
            loadingView.visibility = View.GONE
            msgTv.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.VISIBLE
            msgTv.visibility = View.GONE
        }
    }
}
