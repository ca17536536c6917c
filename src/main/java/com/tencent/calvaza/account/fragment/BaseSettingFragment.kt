/*
 * Shared skeleton for setting screens. onCreateView binds views on a single lazily inflated
 * layout, lets subclasses configure the top bar, links the bar's shadow to the scroll view, and
 * then calls onCreateDetail for the rows. A nonzero mShouldScrollToViewTag marks one row to
 * reveal: render schedules a scroll to the view carrying that tag and then highlights it.
 * updateConfig sends AccountSets to AccountService in the background and ignores the outcome.
 */
package com.tencent.calvaza.account.fragment

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.account.model.AccountService
import com.tencent.calvaza.account.model.AccountSets
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRSchedulers
import rx.Observable

abstract class BaseSettingFragment(
        var mShouldScrollToViewTag: Int = 0 // 控制滑动到哪个view
) : CalvaZaFragment() {
    /**
     * Lazy inflation means the same View instance is returned on every access; it is first created
     * when onCreateView binds it.
     */
    protected val mBaseView: View by lazy{
        LayoutInflater.from(activity).inflate(R.layout.account_setting, null)
    }
    protected val mTopBar: TopBar by bindView(R.id.topbar)
    protected val mGroupListView by bindView<QMUIGroupListView>(R.id.account_setting_listView)//ListView
    protected val mScrollView by bindView<QMUIObservableScrollView>(R.id.scroller)//Scroller
    protected var mShouldScrollToSetting = false //是否需要滑动到某项

    companion object {
        /**
         * These values are matched against the tags that subclasses set on their rows, and 0 means
         * no row should be revealed.
         */
        const val LIMIT_FREE_BOOK_PUSH_TAG = 1
        const val ACCEPT_NEW_BOOK_NOTIFICATION = 2
        const val FOLLOW_VISIBLE_TAG = 3
    }

    abstract fun onCreateDetail(mBaseView: View)

    /**
     * The init block runs after the constructor property is set, so any nonzero tag turns the
     * scroll request on.
     */
    init {
        if (mShouldScrollToViewTag != 0) {
            mShouldScrollToSetting = true
        }
    }

    private fun playViewBackgroundAnimation(view: View) {
        p.a(
            view,
            ContextCompat.getColor(context, R.color.follow_new_item_bg_color),
            ContextCompat.getColor(context, com.tencent.calvaza.account.R.color.config_color_white), 800L)
    }

    public override fun onCreateView(): View? {
        WRKotlinKnife.bind(this, mBaseView)
        initTopBar()
        TopBarShadowHelper.init(mTopBar, mScrollView)
        onCreateDetail(mBaseView)
        return mBaseView
    }

    override fun render(action: Int) {
        if (mShouldScrollToSetting) {
            // The scroll waits 300 ms, and the flag is cleared only when the delayed block runs,
            // so render calls within that window each schedule another scroll.
            runOnMainThread({
                    scrollToTheSettingView()
                    mShouldScrollToSetting = false
            }, 300)
        }
    }

    open fun scrollToTheSettingView() {
        // If no row carries the tag, nothing is scrolled or highlighted.
        mGroupListView.findViewWithTag<View>(mShouldScrollToViewTag)?.let {
            // it.top is measured from the row's parent, so the scroll target is only exact when
            // that parent sits at the top of the scroll content.
            mScrollView.smoothScrollTo(0, it.top)
            val runnable = Runnable { playViewBackgroundAnimation(it) }
            // The 400 ms delay lets the smooth scroll advance before the highlight starts.
            mScrollView.postDelayed(runnable, 400)
        }

    }

    /**
     * Both title-based overloads add a chevron accessory, while the five-argument overload takes
     * the accessory type from the caller.
     */
    fun createItemView(resId: Int) : QMUICommonListItemView {
        return mGroupListView.a(resources.getString(resId)).also {
            it.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON)
        }
    }

    fun createItemView(title: String): QMUICommonListItemView {
        return mGroupListView.a(title).also {
            it.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON)
        }
    }

    fun createItemView(icon: Drawable?, title: String, detail: String, orientation: Int, accessoryType: Int): QMUICommonListItemView {
        return mGroupListView.a(icon, title, detail, orientation, accessoryType)
    }

    /**
     * The default does nothing, and subclasses override it to set the title and back button.
     */
    open fun initTopBar() {
    }

    /**
     * This is fire-and-forget: errors are swapped for an empty Observable, so subscribe() without
     * an error handler does not throw, and any result is dropped.
     */
    protected fun updateConfig(config: AccountSets) {
        WRKotlinService.of(AccountService::class.java)
                .updateConfigs(config)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }
                .subscribe()
    }

}
