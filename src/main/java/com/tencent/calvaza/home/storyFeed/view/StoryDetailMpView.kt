/*
 * Builds a story detail screen on top of StoryDetailView: a StoryDetailTopMpController view
 * becomes the coordinator's top area, and the bottom bar gets back, add-to-shelf, catalog, font
 * and read-aloud buttons plus paging buttons. Shelf, font and read-aloud actions reach the
 * fragment only when it is a StoryDetailMpFragment and do nothing otherwise. onScrollUp and
 * onScrollDown let the top controller react first, then run the base behaviour. Buttons are
 * narrowed on screens under 510 dp and again under 400 dp.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopAreaBehavior
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopBaseController
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopMpController
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.kotlin.onClick

class StoryDetailMpView(
    fragment: CalvaZaFragment,
    viewModel: StoryDetailViewModel,
    callback: StoryDetailView.Callback
) : StoryDetailView(fragment, viewModel, callback) {
    /**
     * Assigned first in init because the layout params, top area and scroll overrides below all
     * use it.
     */
    override var storyDetailTopController: StoryDetailTopBaseController
    init {
        storyDetailTopController =
            StoryDetailTopMpController(
                context,
                viewModel,
                this
            )
        // The nested top-area behavior is attached before setTopAreaView, so the coordinator
        // receives params that already carry it.
        val lp = storyDetailTopController.createLayoutParam().apply {
            behavior = QMUIContinuousNestedTopAreaBehavior(context)
        }
        coordinatorLayout.setTopAreaView(
            storyDetailTopController.view,
            lp
        )

        bottomBar.setButtons(
            listOf(
                BottomBarButton.generateBackButton(context) { frag.popBackStack() },  // 返回按钮
                BottomBarButton(
                    context,
                    "加入书架",
                    R.drawable.icon_toolbar_bookshelf_add
                ).apply {
                    id = R.id.bottombar_add_bookshelf
                    onClick {
                        // The clicked view is passed on to handleShelfAdd.
                        if (frag is StoryDetailMpFragment) {
                            (frag as StoryDetailMpFragment).handleShelfAdd(it)
                        }
                    }
                },
                BottomBarButton(
                    context,
                    "目录",
                    R.drawable.icon_toolbar_catalog
                ).apply {
                    id = com.tencent.calvaza.ui.R.id.bottombar_catalog
                    onClick { onClickFunIcon(it) }
                },
                BottomBarButton(
                    context,
                    "字体",
                    R.drawable.icon_toolbar_font
                ).apply {
                    onClick {
                        // Passes the font level currently stored in AccountSettingManager.
                        if (frag is StoryDetailMpFragment) {
                            (frag as StoryDetailMpFragment).onFontChangeClick(context, AccountSettingManager.getInstance().storyFontLevel)
                        }
                    }
                }
            ),
            BottomBar.BottomBarButtonPosition.Left
        )

        // A weight-1 empty view takes the leftover width, so the read-aloud button added next sits
        // after it.
        bottomBar.addView(View(context).apply { layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply { weight = 1.0f } }, BottomBar.BottomBarButtonPosition.Center)
        bottomBar.addView(BottomBarButton(
            context,
            "语音朗读",
            R.drawable.icon_toolbar_lecture_dark
        ).apply {
            minimumWidth = h.a(context, R.dimen.bottombar_button_minWidth)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            onClick {
                if (frag is StoryDetailMpFragment) {
                    (frag as StoryDetailMpFragment).onListenClick()
                }
            }
        }, BottomBar.BottomBarButtonPosition.Center)

        bottomBar.run {
            // Paging buttons first scroll the coordinator with BottomBar's default handlers, then
            // call onScrollUp or onScrollDown, so the top controller is told of the scroll.
            addPagingButtonToScrollView(coordinatorLayout, {
                BottomBar.defaultPrevButtonClick(coordinatorLayout)
                onScrollUp()
            }, {
                BottomBar.defaultNextButtonClick(coordinatorLayout)
                onScrollDown()
            })

            // Width in dp, e.g. 1080 px at density 3.0 gives 360 dp, under both 510 and 400, so
            // each button loses its minimum width and gets tighter padding; 1440 px at 2.0 gives
            // 720 dp and leaves the buttons unchanged.
            val screenWidthDp = this@StoryDetailMpView.resources.displayMetrics.widthPixels.toFloat() / this@StoryDetailMpView.resources.displayMetrics.density
            if (screenWidthDp < 510) {
                // Assumes each direct child of the bottom bar is a ViewGroup; any other child
                // would throw ClassCastException.
                for(bottomBarChild in this.children) {
                    (bottomBarChild as ViewGroup).children.forEach { child ->
                        if (child is BottomBarButton) {
                            child.minimumWidth = h.b(this@StoryDetailMpView.context, 48)
                            // 小于 400 时去掉最小宽度并收紧内边距
                            if (screenWidthDp < 400) {
                                // Assumes a BottomBarButton is a ViewGroup with at least one
                                // child, whose horizontal padding is reduced.
                                child.minimumWidth = 0
                                (child as ViewGroup).getChildAt(0).setPadding(h.b(this@StoryDetailMpView.context, 4), 0, h.b(this@StoryDetailMpView.context, 4), 0)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun createToolBar(context: Context, callback: BaseReviewDetailOperatorLayout.Callback): BaseReviewDetailOperatorLayout {
        return ReviewDetailOperatorLayout(context, callback, 2)
    }

    override fun onScrollDown() {
        // The controller is notified before the base scroll handling runs; onScrollUp keeps the
        // same order.
        storyDetailTopController.onScroll()
        super.onScrollDown()
    }

    override fun onScrollUp() {
        storyDetailTopController.onScroll()
        super.onScrollUp()
    }
}
