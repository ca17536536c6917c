/*
 * Builds and shows a bottom sheet of book actions (add to a book list, mark secret and, when
 * enabled, turn offline reading on or off) and runs the offline download or stop request picked
 * from it. onShareClick fills the sheet and wires its item clicks. The offline item's own click
 * listener calls offlineBook, which chains a size check, an optional data-use dialog and the
 * OfflineService call. The five mutable properties hold the sheet and its offline item between
 * these calls. The dialog's dismiss listener nulls them, so late progress or animation callbacks
 * only touch live views.
 */
package com.tencent.calvaza.article.fragment

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.common.collect.at
import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetItemView
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.bookinventory.fragment.BookInventoryEditFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.NoLeftSpaceException
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.ui.BottomGridSheetBuilder
import com.tencent.calvaza.ui.DialogHelper
import com.tencent.calvaza.ui.DrawableWithProgressMask
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.action.BookSecretAction
import com.tencent.calvaza.util.action.InventoryCollectAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import moai.fragment.base.LifeDetection
import org.jetbrains.anko.ca
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

interface ArticleDetailShareAction: BookSecretAction, InventoryCollectAction, ca{
    /**
     * Gates both the offline item in the sheet and the later search for its view. When false, the
     * sheet shows only the book-list and secret items.
     */
    var mAddOfflineSetting:Boolean
    /**
     * Holds the sheet currently on screen, or null. Error handling, timers and the dismiss
     * listener all read or clear this shared slot.
     */
    var mSheetDialog: QMUIBottomSheet?
    var mSecretReading:Boolean
    /**
     * Draws the offline icon with a progress mask that goes from 0 to 1. A completed animation to
     * 360 degrees switches the item to its done state.
     */
    var mOfflineDownloadDrawable: DrawableWithProgressMask?
    var mOfflineDownLoadItemView:QMUIBottomSheetItemView?

    fun offlineBook(fragment: CalvaZaFragment, book: Book){
        // Without a usable context nothing is shown and no request starts.
        val context: Context = fragment.normalContext()?:return
        val resources = context.resources
        // The direction is fixed here from localOffline at call time. A book already offline gets
        // a stop request, and any other book gets a start request.
        val openOffline = !book.localOffline
        // A book whose offlineStatus is 2 only gets the done tip. No request is made for it.
        if (book.offlineStatus == 2) {// complete
            Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
            return
        }

        bindObservable(Observable.just(openOffline).flatMap(Func1<Boolean,Observable<Boolean>>{ openOffline->
            if (openOffline) {
                val outputBookList = ArrayList<OfflineBook>()
                // checkNeedTip reports a size used to choose the network mode. A size of zero or
                // less means Wi-Fi, below 5,242,880 bytes means mobile with no prompt, and
                // anything larger asks the user first.
                WRKotlinService.of(OfflineService::class.java).checkNeedTip(at.g(book),outputBookList,false).flatMap(Func1<Long, Observable<OfflineService.OfflineType>> { size->
                    if (size > 0) {
                        if (size < 5 * 1024 * 1024) {
                            Observable.just(OfflineService.OfflineType.OFFLINE_IN_MOBILE)
                        } else {
                                    // The dialog is UI, so the chain switches to the fragment's
                                    // scheduler before showing it. For 10,485,760 bytes the
                                    // formatted size is 10.0. A size of Long.MAX_VALUE uses the
                                    // message that has no size in it.
                                    Observable.just(true).observeOn(WRSchedulers.context(fragment)).flatMap(Func1<Boolean, Observable<Int>> {
                                        DialogHelper.showMessageDialog(context,if (size != Long.MAX_VALUE) String.format(resources.getString(R.string.offline_mode_download_tip_with_consume), size.toDouble() / 1024.toDouble() / 1024.toDouble()) else resources.getString(R.string.offline_mode_download_tip),intArrayOf(R.string.download_in_mobile, R.string.cancel))
                                    }).map(Func1<Int, OfflineService.OfflineType> {
                                        // Any answer other than the download button, such as
                                        // cancel, maps to FORBIDDEN_OFFLINE.
                                        if(it == R.string.download_in_mobile) OfflineService.OfflineType.OFFLINE_IN_MOBILE else OfflineService.OfflineType.FORBIDDEN_OFFLINE
                                    })
                        }
                    } else {
                        Observable.just(OfflineService.OfflineType.OFFLINE_IN_WIFI)
                    }
                }).flatMap(Func1<OfflineService.OfflineType, Observable<Boolean>>{
                    if (it == OfflineService.OfflineType.FORBIDDEN_OFFLINE) {
                        // An empty stream emits no value, so a refused download never reaches the
                        // success toast.
                        Observable.empty()
                    }else{
                        WRKotlinService.of(OfflineService::class.java).offlineBook(book, it == OfflineService.OfflineType.OFFLINE_IN_MOBILE)
                    }
                })
            }else{
                WRKotlinService.of(OfflineService::class.java).stopOfflineBook(book)
            }
        }),{
            if(!openOffline){
                Toasts.s(R.string.close_offline_mode);
            }else{
                Toasts.s(R.string.open_offline_mode_book);
                // After a start request succeeds, the next queued offline download is kicked off.
                OfflineDownload.downloadNextOfflineBook();
            }
        },{
            WRLog.log(Log.ERROR,loggerTag,"offline Book failed ", it);
            // When storage is full the sheet is closed and the slot cleared. Other errors leave
            // the sheet open and show the network-error toast.
            if(it is NoLeftSpaceException){
                Toasts.s(R.string.offline_no_left_space)
                mSheetDialog?.dismiss()
                mSheetDialog = null
            }else{
                Toasts.s(R.string.offline_mode_network_error)
            }
        })
    }

    /**
     * A missing context or an empty bookId aborts before any sheet is built.
     */
    fun onShareClick(hostFragment: CalvaZaFragment, book: Book) {
        val context: Context = hostFragment.normalContext()?:return
        val bookId = book.bookId
        if (bookId.isNullOrEmpty()) {
            return
        }
        // Only one sheet lives at a time, so an older one is dismissed before the shared fields
        // are rebuilt.
        if (mSheetDialog != null) {
            mSheetDialog?.dismiss()
            mSheetDialog = null
        }
        val builder = BottomGridSheetBuilder(context)
        val reportShow = 1
        builder.addItem(R.drawable.icon_more_operation_booklist, context.resources.getString(R.string.book_inventory_collect), reportShow)
        if (mAddOfflineSetting) {
            val openOffline = !book.localOffline
            // A book marked localOffline with status 0 counts as downloading, and any other status
            // counts as already offline. A book not marked local keeps the turn-on title.
            val doingOffline = book.localOffline && book.offlineStatus == 0
            val alreadyOffline = book.localOffline && book.offlineStatus != 0
            var offlineTitle = context.resources.getString(R.string.turn_on_book_offline_reading)
            // The item key equals its title. Both the offline click handler and isOfflineTag later
            // find the item by comparing this tag against the three offline strings.
            var offlineKey = offlineTitle
            if (openOffline) {
                offlineTitle = context.resources.getString(R.string.turn_on_book_offline_reading)
                offlineKey = offlineTitle
            }
            var offlineIcon = R.drawable.icon_more_operation_offline
            if (doingOffline) {
                offlineIcon = R.drawable.icon_more_operation_offline_cancel
                offlineTitle = context.resources.getString(R.string.stop_offline)
                offlineKey = offlineTitle
            }
            if (alreadyOffline) {
                offlineIcon = R.drawable.icon_more_operation_offline_done
                offlineTitle = context.resources.getString(R.string.turn_on_book_offline_reading_done)
                offlineKey = offlineTitle
            }
            // The progress mask starts at 0 and is shown over whichever icon the state picked
            // above.
            mOfflineDownloadDrawable = DrawableWithProgressMask(g.w(context, offlineIcon), 0f, context.resources.getColor(R.color.bottom_sheet_offline_mask))
            val factory = builder.createItemViewFactory(mOfflineDownloadDrawable, offlineTitle, offlineKey, 0)
            builder.addItem(factory, reportShow)

            mOfflineDownloadDrawable?.setDrawableAnimatorListener(object :DrawableWithProgressMask.DrawableAnimatorListener{
                override fun onAnimateEnd(angle: Float) {
                    // Only a full turn of 360 degrees counts as finished. The item then shows the
                    // done icon, title and tag, and the sheet closes 200 ms later.
                    if(angle == 360f){
                        mOfflineDownloadDrawable?.setDrawableInfo(g.w(context,R.drawable.icon_more_operation_offline_done),0f)
                        mOfflineDownLoadItemView?.textView?.setText(context.resources.getString(R.string.turn_on_book_offline_reading_done))
                        mOfflineDownLoadItemView?.tag = context.resources.getString(R.string.turn_on_book_offline_reading_done)
                        Observable.timer(200,TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { mSheetDialog?.dismiss() }
                    }
                }

            })

            // For a book that is still downloading, the current progress is loaded once. For
            // example, a downloadPercent of 45 sets the mask to 0.45.
            if(doingOffline){
                Observable.fromCallable(Callable<OfflineBook?> {
                    WRKotlinService.of(OfflineService::class.java).getOfflineBook(book.bookId, 1)
                }).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // The sheet or drawable may already be gone by the time the lookup returns.
                    // The dismiss listener nulls both, so the update is skipped in that case.
                    if(it != null && mSheetDialog != null && mOfflineDownloadDrawable != null){
                        mOfflineDownloadDrawable?.setPercent(it.downloadPercent/100f)
                    }
                }
            }
        }

        val secret = book.secret;
        val secretIcon = if (secret) R.drawable.icon_more_operation_secret_remove else R.drawable.icon_more_operation_secret;
        val secretTitle = context.resources.getString(if (secret) R.string.reader_secret_remove else R.string.reader_secret);
        builder.addItem(secretIcon, secretTitle, secretTitle, 1);
        // The first lambda parameter is the sheet itself and is dismissed before acting. The item
        // is then identified by its String tag.
        builder.setOnSheetItemClickListener { tag, itemView ->
            val s : String = itemView.tag as String;
            tag.dismiss()
            if(s == context.resources.getString(R.string.book_inventory_collect)){
                OsslogCollect.logReport(OsslogDefine.BookInventory.Add_To_Booklist_In_BookDetail);
                // Collecting is posted 50 ms later rather than run inside the click. The callback
                // opens a new book-list editor holding this book.
                runOnMainThread({
                    collectToInventory(hostFragment, book, OsslogDefine.BookInventory.Add_To_Booklist_In_BookDetail_Suc, {
                        val fragment = BookInventoryEditFragment()
                        fragment.addBook(book);
                        shareStartFragment(fragment)
                        OsslogCollect.logReport(OsslogDefine.BookInventory.Add_To_NewBooklist_In_BookDetail);
                    })
                },50L)
            }else if(s == secretTitle){
                secretBook(book);
            }
        }

        mSheetDialog = builder.build()
        // Every way the sheet closes resets the shared fields and the brightness interception
        // flag. It also reminds the user when the download is still in progress.
        mSheetDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
            ReaderFragmentActivity.mInterceptBrightnessChange = false
            mSheetDialog = null
            mOfflineDownLoadItemView = null
            mOfflineDownloadDrawable = null
            if(book.localOffline &&  book.offlineStatus == 0){
                Toasts.s(R.string.turn_on_book_offline_reading_open_tips)
            }

        })


        if(mAddOfflineSetting){
            // The offline item is found by scanning the second row of the built sheet for a tag
            // that isOfflineTag accepts. The loop does nothing when the row has no children.
            val sheetItemContainer = mSheetDialog?.findViewById<ViewGroup>(builder.secondLineContainerId)
            sheetItemContainer?.also {
                for(i in 0 .. sheetItemContainer.childCount-1){
                    val itemView = sheetItemContainer.getChildAt(i)
                    val tag = itemView.tag as? String
                    if(isOfflineTag(context,tag)){
                        mOfflineDownLoadItemView = itemView as? QMUIBottomSheetItemView
                        // Setting this listener replaces any click listener already on the item
                        // view. That lets the offline item update its own look before the request
                        // runs.
                        mOfflineDownLoadItemView?.setOnClickListener(View.OnClickListener {
                            val offlineTag = mOfflineDownLoadItemView?.tag as String?
                            if(offlineTag != context.resources.getString(R.string.turn_on_book_offline_reading) && mSheetDialog!= null){
                                Observable.timer(200,TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe { mSheetDialog?.dismiss() }
                            }
                            // The done state never starts a request. It shows the full or
                            // half-done tip according to offlineStatus and returns.
                            if(offlineTag == context.resources.getString(R.string.turn_on_book_offline_reading_done)){ //offline done, show tips
                                if(book.offlineStatus == 2){
                                    Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
                                }else if(book.localOffline &&  book.offlineStatus == 1){
                                    Toasts.s(R.string.turn_on_book_offline_reading_half_done_tips)
                                }
                                return@OnClickListener
                            }else if(offlineTag == context.resources.getString(R.string.turn_on_book_offline_reading)){
                                // Turning offline on switches the item to its stop state at once,
                                // with progress at zero. The sheet stays open so the mask can
                                // fill.
                                mOfflineDownloadDrawable?.setDrawable(g.w(context,R.drawable.icon_more_operation_offline_cancel))
                                mOfflineDownloadDrawable?.setPercent(0f)
                                mOfflineDownLoadItemView?.textView?.setText(context.getString(R.string.stop_offline))
                                mOfflineDownLoadItemView?.tag = context.getString(R.string.stop_offline)
                            }
                            // Reached for both the turn-on and stop tags. offlineBook reads
                            // localOffline to decide whether to start or stop.
                            offlineBook(hostFragment, book)

                        })
                        // Only the first matching child is wired.
                        break
                    }
                }
            }
        }
        mSheetDialog?.show()

        OsslogCollect.logClickStream("2005")
    }

    private fun isOfflineTag(context:Context, tag: String?): Boolean {
        // Matches any of the three offline titles. This lets the same item be found whatever state
        // it was built in.
        return tag == context.getString(R.string.turn_on_book_offline_reading) ||
                tag == context.getString(R.string.stop_offline) || tag == context.getString(R.string.turn_on_book_offline_reading_done)
    }

    /**
     * Left to the implementer. It opens the book-list editor fragment created after a successful
     * collect.
     */
    public fun shareStartFragment(fragment: CalvaZaFragment);

    /**
     * More than one supertype may supply this member, so the InventoryCollectAction version is
     * chosen by name.
     */
    override fun collectToInventory(lifeDetection: LifeDetection, collectBook: Book, name: OsslogDefine.KVItemName?, callback: (() -> Unit)?) {
        super<InventoryCollectAction>.collectToInventory(lifeDetection, collectBook, name, callback)
    }

    /**
     * Uses the ca supertype's loggerTag. The error log in offlineBook is written under this tag.
     */
    override val loggerTag: String
        get() = super<ca>.loggerTag



    /**
     * Delegates explicitly to the BookSecretAction version, which the secret item's click reaches
     * through secretBook(book).
     */
    override fun secretBook(book: Book, callback: ((Boolean, Boolean) -> Unit)?) {
        super<BookSecretAction>.secretBook(book, callback)
    }
}
