/*
 * A detail view for external documents. It provides its own top controller and mounts that
 * controller's view as the coordinator's top area with a nested-scroll behaviour. It also fills
 * the bottom bar with back and font buttons and adds paging buttons that scroll the coordinator.
 */
package com.tencent.calvaza.home.storyFeed.view.detail

import android.annotation.SuppressLint

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopAreaBehavior
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailExternalDocFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopBaseController
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailTopExternalDocController
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.view.StoryDetailView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton

@SuppressLint("ViewConstructor")
class StoryDetailExternalDocView(
        fragment: CalvaZaFragment,
        viewModel: StoryDetailViewModel,
        callback: StoryDetailView.Callback
) : StoryDetailView(fragment, viewModel, callback) {

    /**
     * The controller receives this view as its third argument.
     */
    override val storyDetailTopController: StoryDetailTopBaseController =
            StoryDetailTopExternalDocController(context, viewModel, this)

    init {
        val params = storyDetailTopController.createLayoutParam()
        // The behaviour is set on the params before setTopAreaView, so the top area joins the
        // coordinator's continuous nested scrolling.
        params.behavior = QMUIContinuousNestedTopAreaBehavior(context)
        coordinatorLayout.setTopAreaView(storyDetailTopController.view, params)

        bottomBar.setButtons(listOf(
                BottomBarButton.generateBackButton(context) {
                    frag.popBackStack()
                },
                BottomBarButton(context, "字体", R.drawable.icon_toolbar_font).apply {
                    onClick {
                        // The font button does nothing unless the fragment is a
                        // StoryDetailExternalDocFragment. The font level is read at click time, so
                        // the current setting is passed.
                        if (frag is StoryDetailExternalDocFragment) {
                            val textSizeLevel = AccountSettingManager.instance.storyFontLevel
                            (frag as StoryDetailExternalDocFragment).onFontChangeClick(
                                    context,
                                    textSizeLevel
                            )
                        }
                    }
                }),
                BottomBar.BottomBarButtonPosition.Left)

        // Each paging handler first runs the default scroll on the coordinator and then calls
        // onScrollUp or onScrollDown.
        bottomBar.addPagingButtonToScrollView(coordinatorLayout, onPrevButtonClick = {
            BottomBar.defaultPrevButtonClick(coordinatorLayout)
            onScrollUp()
        }, onNextButtonClick = {
            BottomBar.defaultNextButtonClick(coordinatorLayout)
            onScrollDown()
        })
    }


}
