/*
 * Builds a bordered vertical panel with a header and one scrollable row that reports and clears
 * book data kept in digit-named folders under the app's databases directory. renderContent sums
 * the size of each such folder's books subfolder on a background scheduler, then writes a readable
 * size to the row on the main thread. Tapping the row's right icon deletes those digit-named
 * folders entirely. It then asks DeviceStorageMonitor about internal storage and hands the answer
 * to checkAndShowRestartDialog, which offers a forced app restart or shows a toast. The init block
 * never calls renderContent, so the row's subtitle stays unset until something calls it.
 */
package com.tencent.calvaza

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.tencent.calvaza.cleaner.Storages
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.weread.qr.R
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.monitor.storage.DeviceStorageMonitor
import java.io.File
import java.util.concurrent.TimeUnit
import moai.io.Files
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.modifyFrameLayoutParams
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ClearCachePopView(context: Context) : _QMUILinearLayout(context) {
    /**
     * Tag passed to WRLog in both error handlers.
     */
    val TAG = "ClearCachePopView"
    /**
     * Assigned inside init, so it is set before any click handler or renderContent can read it.
     */
    lateinit var bookAllCacheView: ClearCacheView

    /**
     * Adds up file lengths recursively, descending into every subdirectory; a path that does not
     * exist yields 0. For example, a folder holding a 10-byte file and a subfolder with a 5-byte
     * file gives 15.
     */
    private fun getSize(f: File): Long {
        var size: Long = 0
        if (f.exists()) {
            val fileList: Array<File> = f.listFiles()
            for (file in fileList) {
                if (file.isDirectory) {
                    size += getSize(file)
                } else {
                    size += file.length()
                }
            }
        }
        return size
    }

    /**
     * Accepts only strings made entirely of ASCII digits: "123" passes, while "12a" and the empty
     * string fail. This is the filter that picks which folders count as book storage.
     */
    fun isNumeric(input: String): Boolean{
       return "^[0-9]+$".toRegex().matches(input)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * The hasSpace argument comes from the storage check run after clearing.
     */
    fun checkAndShowRestartDialog(hasSpace: Boolean) {
        if (hasSpace) {
            // With outside-touch and back cancellation both disabled, the dialog can only be left
            // through its single restart action.
            val dialog = QMUIDialog.MessageDialogBuilder(context).setTitle("剩余存储空间已满足").setCanceledOnTouchOutside(false)
                .addAction("重启应用") { dialog, _ ->
                    // Relaunch the app, then kill the current process when the stream ends
                    Observable
                        .fromCallable {
                            var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                            // CLEAR_TOP plus NEW_TASK brings the launcher activity to the front of
                            // a task; NEW_TASK also lets startActivity succeed when this view's
                            // context is not an Activity.
                            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            context.startActivity(intent)
                        }
                        .delay(400, TimeUnit.MILLISECONDS)
                        .doOnUnsubscribe {
                            Process.killProcess(Process.myPid())
                        }
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe({}, {})

                }
                .create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.window?.setDimAmount(0.5f)
            // Centres the dialog body horizontally inside the window's root frame.
            dialog.window?.findViewById<View>(com.tencent.qbar.R.id.qmui_dialog_root_layout)?.modifyFrameLayoutParams {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            dialog.window?.findViewById<QMUIDialogView>(com.tencent.qbar.R.id.qmui_dialog_layout)?.run {
                setBorderColor(ContextCompat.getColor(dialog.context, com.tencent.qbar.R.color.black))
                setBorderWidth(this@ClearCachePopView.context.dip(1))
            }
            dialog.show()
        } else {
            // Shown when the check reports too little space, so no restart is offered.
            Toasts.s(com.tencent.calvaza.eink.R.string.setting_clear_success)
        }
    }

    init {
        orientation = LinearLayout.VERTICAL
        setRadius(dimen(R.dimen.dialog_content_radius))
        setBorderColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        setBorderWidth(dip(1))
        // A constraint layout that places the header at the top and the scroll view below it.
        ankoView({ _QMUIConstraintLayout(it) }, 0) {
            val scrollViewId = QMUIViewHelper.generateViewId()
            val headerView = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                text = "存储空间"
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.MIDDLE
                setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
                setTextStyle(4)
                setPadding(0, dip(12), 0, dip(9))
                background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            }
            // The header is a fixed 300 dp wide, centred horizontally and pinned to the parent's
            // top.
            headerView.layoutParams = ConstraintLayout.LayoutParams(dip(300), wrapContent).apply {
                alignParentHor()
                topToTop = constraintParentId
            }
            val scrollView = ankoView({ QMUIObservableScrollView(it) }, 0) {
                linearLayout {
                    setPadding(0, 0, 0, 0)
                    orientation = LinearLayout.VERTICAL
                    bookAllCacheView = ClearCacheView(context).apply {
                        titleView.text = "全部书籍"
                        rightIcon.onClick {
                            // Blocks repeat taps while a clear is running; doOnUnsubscribe
                            // re-enables the icon once the stream finishes or fails.
                            rightIcon.isClickable = false
                            bookAllCacheView.subTitleView.text = "正在清理..."
                            Observable.fromCallable {
                                // Scans the same location as renderContent but deletes each whole
                                // digit-named folder, not just its books subfolder, so more than
                                // the reported size may be freed.
                                val dirPath = ModuleContext.app.context.applicationInfo.dataDir + File.separator + "databases"
                                val dir = File(dirPath)
                                if (dir.isDirectory()) {
                                    dir?.listFiles()?.forEach {
                                        if (it.isDirectory() && isNumeric(it.name)) {
                                            Files.deleteQuietly(it)
                                        }
                                    }
                                }
                            }
                                .map {
                                    var flag = DeviceStorageMonitor.checkAvailableSpaceInInternalStorage(context)
                                    // A null result, or any value other than 2, counts as having
                                    // enough space.
                                    flag == null || flag.toInt() != 2
                                }
                                .subscribeOn(WRSchedulers.background())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnUnsubscribe {
                                    rightIcon.isClickable = true
                                }
                                .subscribe({ result ->
                                         checkAndShowRestartDialog(result)
                                        // Recomputes the size after deletion so the subtitle and
                                        // the icon's enabled state reflect what remains.
                                        renderContent()
                                    }, { error ->
                                        WRLog.log(android.util.Log.INFO, TAG, "checkUpdateFile")
                                    })
                        }
                        onlyShowBottomDivider(0, 0, 0, 0)
                    }
                    addView(bookAllCacheView, LinearLayout.LayoutParams(matchParent, wrapContent))
                }
            }
            // A width of 0 with left and right constraints stretches the row to the parent's
            // width. constrainedHeight keeps the wrap_content height within its vertical
            // constraints, and verticalBias 0 keeps the row at the top.
            scrollView.layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                verticalBias = 0f
                topToBottom = headerView.id
                bottomToTop = scrollViewId
                leftToLeft = constraintParentId
                rightToRight = constraintParentId
                constrainedHeight = true
            }
        }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
    }

    @SuppressLint("ServiceCast")
    fun renderContent() {
        Observable.fromCallable {
            // Only the books subfolder of each digit-named folder is counted; other files in those
            // folders are left out of the total.
            var cacheSize: Long = 0
            val dirPath = ModuleContext.app.context.applicationInfo.dataDir + File.separator + "databases"
            val dir = File(dirPath)
            if (dir.isDirectory()) {
                dir?.listFiles()?.forEach {
                    if (it.isDirectory() && isNumeric(it.name)) {
                        cacheSize += getSize(File(it, "books"))
                    }
                }
            }
            cacheSize
        }
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cacheSize ->
                bookAllCacheView.subTitleView.text = Storages.getReadableSize(cacheSize)
                // A total of 0 disables the clear icon, so an empty cache cannot be cleared again.
                bookAllCacheView.rightIcon.isEnabled = cacheSize > 0
            }, { error ->
                WRLog.log(android.util.Log.INFO, TAG, "checkUpdateFile")
            })
    }
}
