package com.tencent.calvaza.book.fragment

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

 abstract class EditableFragment protected constructor(bAutoSaveArguments: Boolean)
    : CalvaZaFragment(null, bAutoSaveArguments) {

    companion object {
        /**
         * Returns true when the jump waits on the exit dialog. Returns false when confirmTask has
         * already run. Any screen may ask (the app's CalvaZaFragment of either base), so it takes
         * a plain Fragment.
         */
        @JvmStatic
        fun handlePushJump(curFragment: androidx.fragment.app.Fragment,
                           confirmTask: Runnable) : Boolean {
            if (curFragment is EditableFragment) {
                curFragment.showExitDialog(confirmTask)
                return true
            } else {
                confirmTask.run()
                return false
            }
        }
    }

    /**
     * The implementation decides whether confirmTask runs after the dialog.
     */
    protected abstract fun showExitDialog(confirmTask: Runnable)
}
