/*
 * Builds a settings screen with one list row for each feature that Features.groupFeatures returns
 * for the group passed in. Boolean features get a switch that flips the stored value. Key-value
 * features open a text dialog that parses the input by the feature's type and stores it. Any other
 * feature moves to its next instance on each tap. onCreateView binds views through WRKotlinKnife
 * before anything reads mTopBar or mBottomBar, and onDestroy releases that binding.
 */
package com.tencent.calvaza.account.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import com.qmuiteam.qmui.widget.QMUIObservableScrollView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import moai.feature.Feature
import moai.feature.Features
import moai.feature.Groups
import moai.feature.wrapper.FeatureWrapper

class BonusFeatureFragment(private val mGroup: Groups) : CalvaZaFragment() {

    /**
     * Inflated with a null parent on first access, so no container applies layout params to the
     * root; onCreateView binds and returns this same instance.
     */
    private val mBaseView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.bonus_fragment, null)
    }
    private val mTopBar: TopBar by bindView(R.id.topbar)
    /**
     * Read once when the fragment is constructed; onCreateView turns each entry into one row.
     */
    private val features: List<Class<out Feature>> = Features.groupFeatures(mGroup)

    /**
     * The checked state is set before the listener is attached, so setting the initial value does
     * not fire the new listener.
     */
    private fun initSwitch(item: QMUICommonListItemView, checked: Boolean,
                           listener: CompoundButton.OnCheckedChangeListener?) {
        item.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_SWITCH
        item.switch.isChecked = checked
        item.switch.setOnCheckedChangeListener(listener)
    }

    private fun initTopBar() {
        mTopBar.setTitle(mGroup.description())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(): View {
        // Must run first: initTopBar and the bottom bar setup read fields delegated to bindView.
        WRKotlinKnife.bind(this, mBaseView)
        initTopBar()
        val bonusNestedScrollView = mBaseView.findViewById<View>(R.id.scroller) as QMUIObservableScrollView
        TopBarShadowHelper.init(mTopBar, bonusNestedScrollView)

        val sectionNormal = QMUIGroupListView.newSection(activity)
        sectionNormal.setUseTitleViewForSectionSpace(false)
        val mGroupListView = mBaseView.findViewById<View>(R.id.bonus_function_listview) as QMUIGroupListView
        features.forEach {
            it?.let {
                val wrapper = Features.wrapper(it)
                val item = mGroupListView.createItemView(wrapper.alias())
                // Only the primitive boolean type matches here; a feature typed as boxed Boolean
                // falls through to the other branches.
                if (wrapper.type() == Boolean::class.javaPrimitiveType) {
                    // The listener ignores the switch's new state and stores the inverse of the
                    // value read from Features, so each change flips the stored value.
                    initSwitch(item, Features.get(it) as Boolean) { _, _ ->
                        Features.set(it, !(Features.get(it) as Boolean))
                    }
                    // A null click listener means tapping the row itself does nothing; only the
                    // switch acts.
                    sectionNormal.addItemView(item, null)
                } else if (Features.isKVFeature(it)) {
                    item.detailText = Features.get<Any?>(it).toString()
                    sectionNormal.addItemView(item) {
                        val builder = QMUIDialog.EditTextDialogBuilder(context)
                        // Pre-filled from the wrapper's stored value rather than from
                        // Features.get, which fills the row text.
                        builder.setDefaultText(wrapper.storageValue().toString())
                        builder.addAction(com.tencent.calvaza.qr.R.string.confirm) { dialog, _ ->
                            val input = builder.editText.text.toString()
                            try {
                                // Only Int and String types are written; for other types nothing
                                // matches and nothing is stored. Input like "12a" makes
                                // Integer.valueOf throw NumberFormatException, which the catch
                                // turns into a toast.
                                when (wrapper.type()) {
                                    Int::class.javaPrimitiveType ->
                                        wrapper.store(Integer.valueOf(input))
                                    String::class.java ->
                                        wrapper.store(input)
                                }
                            } catch (e: Exception) {
                                Toasts.s("Error: ${e.message}")
                            }

                            // The dialog closes and the row shows the typed text whether or not
                            // the store succeeded.
                            dialog.dismiss()
                            item.detailText = input
                        }.create().apply {
                            showForEPaper()
                        }
                    }
                } else {
                    item.detailText = Features.of(it).toString()
                    sectionNormal.addItemView(item) {
                        // Each tap asks the wrapper for the instance after the current one, stores
                        // it, and shows its text in the row.
                        val any = (wrapper as FeatureWrapper<Feature, *>).next()
                        wrapper.storeInstance(any)
                        item.detailText = any.toString()
                    }
                }
            }
        }
        // The section is attached only after every row has been added to it.
        sectionNormal.addTo(mGroupListView)

        mBottomBar.setButtons(listOf(
                BottomBarButton.generateBackButton(context) {
                    popBackStack()
                }
        ), BottomBar.BottomBarButtonPosition.Left)
        mBottomBar.addPagingButtonToScrollView(bonusNestedScrollView)

        return mBaseView
    }

    /**
     * Resolved from the view bound in onCreateView.
     */
    private val mBottomBar: BottomBar by bindView(R.id.bottom_bar)

    override fun onDestroy() {
        super.onDestroy()
        // Releases the bindings made in onCreateView after the base teardown.
        WRKotlinKnife.unBind(this)
    }

}
