package com.tencent.calvaza.fragment.base

import android.app.Activity
import android.os.Bundle
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import java.lang.ref.WeakReference

/**
 * The app's base activity for fragment screens. It carries a fragment's result back to the
 * fragment that started it for a result (BaseFragment.setFragmentResult stores it here, the
 * starting fragment's onStart takes it), holds the transition a fragment asked for when the
 * activity closes, and records the activity in front.
 */
abstract class BaseFragmentActivity : QMUIFragmentActivity() {

    /** Log tag of the concrete activity (its class name). */
    @JvmField
    protected val TAG: String = javaClass.simpleName

    /** Request code of the last fragment result; Int.MIN_VALUE while none is pending. */
    @JvmField
    var mLastRequestCode: Int = NO_REQUEST_CODE

    @JvmField
    var mLastResultCode: Int = BaseFragment.RESULT_CANCELED

    @JvmField
    var mLastFragmentResult: HashMap<String, Any?>? = null

    /** Enter/exit animations to run when this activity finishes; 0 keeps the default. */
    @JvmField
    var mEnterAnim: Int = 0

    @JvmField
    var mExitAnim: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = WeakReference<Activity>(this)
    }

    override fun onResume() {
        super.onResume()
        currentActivity = WeakReference<Activity>(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (currentActivity.get() === this) {
            currentActivity = WeakReference(null)
        }
    }

    override fun finish() {
        super.finish()
        if (mEnterAnim != 0 || mExitAnim != 0) {
            overridePendingTransition(mEnterAnim, mExitAnim)
        }
    }

    /**
     * True once the first (root) fragment has been put on the stack.
     */
    fun isFirstFragmentAdded(): Boolean = supportFragmentManager.fragments.isNotEmpty()

    companion object {
        private const val NO_REQUEST_CODE = Int.MIN_VALUE

        /**
         * The fragment activity last created or resumed (cleared when it is destroyed).
         */
        @JvmField
        var currentActivity: WeakReference<Activity> = WeakReference(null)
    }
}
