/*
 * Hosts one of three child pages (Discover, Shelf, Me) in a container above a player toolbar and a
 * bottom bar. It switches pages by detaching the current child and attaching a cached instance or
 * adding a new one through the child fragment manager. A switch can come from a bottom bar button,
 * from the page-change watcher bound in onCreate, or from the initial homeType in onCreateView. An
 * atomic flag drops switch requests while an earlier one is still uncommitted. Key events go to
 * the page-turn handlers, and the resume/pause pair starts and stops collecting the player bar
 * state.
 */
package com.tencent.calvaza.home.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.bookshelf.fragment.ShelfFragment
import com.tencent.calvaza.commonwatcher.HomePageChangeWatcher
import com.tencent.calvaza.discover.fragment.DiscoverFragment
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.me.main.fragment.MeFragment
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper
import com.tencent.calvaza.util.action.PhysicalButtonsTurnPageAction
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers
import org.jetbrains.anko.frameLayout

@StabilityInferred(parameters = 0)
class HomeFragment @JvmOverloads constructor(
        private val homeType: HomeType = HomeType.Shelf
) : CalvaZaFragment(), PhysicalButtonsTurnPageAction {
    private val storeViewModel: StoreViewModel by viewModels()

    /**
     * Generated once lazily, so the container built in onCreateView and the add() in
     * switchContentFragment use the same id.
     */
    private val fragmentContainerId by lazy { QMUIViewHelper.generateViewId() }
    /**
     * Set when a switch begins. It is cleared when the transaction commits or when the current
     * page is reselected, and any request arriving in between is ignored.
     */
    private val onSwitch = AtomicBoolean(false)

    internal val bottomBar  = BottomBar(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * Starts hidden. checkShowPlayerTask and togglePlayerToolbarTask decide later whether it
     * shows.
     */
    internal val playerToolbar = HomePlayerToolbar(this, context).apply {
        id = QMUIViewHelper.generateViewId()
        onCloseClick = HomePlayerToolbarCloseClick(this)
        visibility = View.GONE
    }

    /**
     * Collects the player bar open flow from onResume until onPause cancels it.
     */
    private var mRefreshPaddingJob: Job? = null

    /**
     * The child page currently attached. resetButton reads its class to decide which button is
     * marked selected.
     */
    internal var contentFragment: Fragment? = null

    internal fun checkShowPlayer(clazz: Class<out Fragment>?) {
        runOnMain { checkShowPlayerTask(clazz, this) }
    }

    /**
     * Rebuilds all three buttons on every call, marking the one whose page class matches
     * contentFragment. The Me button also carries a red dot when the privacy-update setting is
     * set.
     */
    private fun resetButton() {
        bottomBar.setButtons(listOf(
                BottomBarButton
                        .generateDiscoverButton(context, contentFragment?.javaClass == DiscoverFragment::class.java) {
                            switchContentFragment(DiscoverFragment::class.java)
                        },
                BottomBarButton
                        .generateShelfButton(context, contentFragment?.javaClass == ShelfFragment::class.java) {
                            switchContentFragment(ShelfFragment::class.java)
                        },
                BottomBarButton
                        .generateMeButton(context, contentFragment?.javaClass == MeFragment::class.java) {
                            switchContentFragment(MeFragment::class.java)
                        }.apply {
                            showRedDot = AccountSettingManager.getInstance().userPrivacyUpdate
                        }
        ), BottomBar.BottomBarButtonPosition.Left)
    }

    private fun switchContentFragment(clazz: Class<out CalvaZaFragment>) {
        // Runs before the guard, so the player check happens even when the switch itself is
        // dropped.
        checkShowPlayer(clazz)
        if (onSwitch.compareAndSet(false, true)) {
            val curFragment = contentFragment
            // Reselecting the shown page releases the guard and only scrolls that page to the top.
            if (contentFragment?.javaClass == clazz) {
                onSwitch.set(false)
                if (contentFragment is HomeBottomBarListener) {
                    (contentFragment as HomeBottomBarListener).scrollTop()
                }
                return
            }
            val fm = childFragmentManager ?: return
            val fragmentTransaction = fm.beginTransaction()
            // Each page class has at most one instance, tagged by its simple class name.
            var fragment: Fragment? = fm.findFragmentByTag(clazz.simpleName)
            // A page never shown gives -1, which skips the age check. Example: shown at 1,000,000
            // ms and now 1,150,000 ms gives an age of 150,000 > 100,000, so the cached page is
            // removed and recreated.
            val lastJumpFragmentTime = fragmentTimeMap[clazz.simpleName] ?: -1L
            // A cached fragment last shown more than 100 seconds ago is dropped and created anew
            if (lastJumpFragmentTime > 0 && System.currentTimeMillis() - lastJumpFragmentTime > 100000) {
                if (fragment != null) {
                    fragmentTransaction.remove(fragment)
                    fragment = null
                }
            }
            // The outgoing page keeps its callbacks but they now point at the detached variants,
            // so it no longer drives the live bottom bar.
            contentFragment?.let {
                fragmentTransaction.detach(it)
                if (it is HomeBottomBarListener) {
                    it.getBottomBar = { detachedGetBottomBar() }
                    it.resetButtons = { detachedResetButtons() }
                }
            }
            // Recorded so the commit callback can pick the longer repaint wait for a newly created
            // page.
            var fragmentCreate = false
            fragment?.let {
                fragmentTransaction.attach(it)
            } ?: run {
                fragmentCreate = true
                fragment = clazz.newInstance()
                fragmentTransaction.add(fragmentContainerId, fragment, clazz.simpleName)
            }
            // Stamped on every switch to this class, so the 100-second age counts from the last
            // time the page was shown.
            fragmentTimeMap[clazz.simpleName] = System.currentTimeMillis()
            fragment?.let {
                if (it is HomeBottomBarListener) {
                    it.getBottomBar = { bottomBar }
                    // Captures curFragment, the page shown before this switch, for the toolbar
                    // task.
                    it.togglePlayerToolBar = { immediate ->
                        runOnMain {
                            togglePlayerToolbarTask(immediate, this, curFragment)
                        }
                    }
                    it.resetButtons = { resetButton() }
                }
            }
            contentFragment = fragment
            // Not added to the back stack. The guard is released only after the commit runs, and
            // state loss is allowed so switches still apply after state has been saved.
            fragmentTransaction.disallowAddToBackStack().runOnCommit {
                onContentFragmentCommitted(fragmentCreate, clazz)
            }.commitAllowingStateLoss()
            // Called after contentFragment is updated, so the new page's button is the one marked
            // selected.
            resetButton()
        }
    }

    private fun onContentFragmentCommitted(fragmentCreate: Boolean, clazz: Class<out CalvaZaFragment>) {
        // Waits 1000 ms before repainting when the page was just created or is Discover, and 300
        // ms otherwise.
        val waitTime =  if (fragmentCreate || clazz == DiscoverFragment::class.java) 1000L else 300L
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(waitTime))
        onSwitch.set(false)
    }

    override fun initDataSource() {
        super.initDataSource()
        storeViewModel.loadAndFetch()
    }

    override fun onBackPressed() {
        // On the e-ink launcher, back is swallowed so the home screen cannot be left.
        if (ModuleContext.isEinkLauncher()) {
            return
        }
        super.onBackPressed()
    }

    override fun onLastFragmentFinish(): Any? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Watchers.bind(homePageChange)

        // Any failure from the Wi-Fi scan trigger is ignored so it cannot stop creation.
        try {
            SFB.wifiHelper.triggerWifiScanWhenStateChange(false)
        } catch (ignore: Throwable) {
        }
    }

    override fun onCreateView(): View {
        // The container takes weight 1 and fills the remaining height. The toolbar and bottom bar
        // wrap their content beneath it.
        val layout = HomeRootLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            frameLayout {
                id = fragmentContainerId
            }.layoutParams = LinearLayout.LayoutParams(matchParent, 0, 1f)
            addView(playerToolbar, LinearLayout.LayoutParams(matchParent, wrapContent))
            addView(bottomBar, LinearLayout.LayoutParams(matchParent, wrapContent))
        }
        // Shows the first page chosen by the constructor argument, which defaults to Shelf.
        switchContentFragment(when (homeType) {
            HomeType.Discover -> DiscoverFragment::class.java
            HomeType.Shelf -> ShelfFragment::class.java
            HomeType.Me -> MeFragment::class.java
        })
        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        Watchers.unbind(homePageChange)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The page-turn handler gets the first chance. The default handling runs only when it
        // returns false.
        return handleKeyDown(keyCode) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return handleKeyUp(bottomBar, keyCode) || super.onKeyUp(keyCode, event)
    }

    enum class HomeType {
        Discover,
        Shelf,
        Me;

        companion object {
            /**
             * Maps an ordinal back to a type. Unknown values fall back to Discover, so getType(5)
             * returns Discover.
             */
            fun getType(ordinal: Int): HomeType {
                return when (ordinal) {
                    Discover.ordinal -> Discover
                    Shelf.ordinal -> Shelf
                    Me.ordinal -> Me
                    else -> Discover
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mRefreshPaddingJob?.cancel();
        mRefreshPaddingJob = null
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the toolbar for the current page, since audio state may have changed while
        // paused.
        checkShowPlayer(contentFragment?.javaClass)
        mRefreshPaddingJob?.cancel();
        // Any earlier collector is cancelled first so only one runs. If the login scope is null,
        // no collector is started.
        mRefreshPaddingJob = loginStatusScopeNullable?.launch {
            AudioService.isPlayerBarOpenFLow.collectLatest(playerBarOpenFlowCollector())
        }
        // Only a toolbar that is already showing gets its play state refreshed on the main
        // dispatcher.
        if (playerToolbar.isVisible) {
            loginStatusScopeNullable?.launch(dispatcher.main) {
                playerToolbar.refreshPlayState()
            }
        }
    }



    override fun onStart() {
        super.onStart()
        Watchers.unbind(imp)
    }

    /**
     * Maps a page's simple class name to the time in ms it was last switched to.
     */
    private val fragmentTimeMap = HashMap<String, Long>()

    private val homePageChange = object : HomePageChangeWatcher {
        // Indices 0, 1 and 2 select Discover, Shelf and Me. Any other index is ignored.
        override fun changePage(toPage: Int) {
            when (toPage) {
                0 -> switchContentFragment(DiscoverFragment::class.java)
                1 -> switchContentFragment(ShelfFragment::class.java)
                2 -> switchContentFragment(MeFragment::class.java)
            }
        }
    }
}
