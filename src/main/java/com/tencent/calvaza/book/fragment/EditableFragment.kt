package com.tencent.calvaza.book.fragment

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

 abstract class EditableFragment protected constructor(bAutoSaveArguments: Boolean)
    : CalvaZaFragment(null, bAutoSaveArguments) {

    companion object {
        /**
         * Returns true when the jump waits on the exit dialog. Returns false when confirmTask has
         * already run.
         */
        @JvmStatic
        fun handlePushJump(curFragment: CalvaZaFragment,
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
