/*
 * Keeps a shelf's edit mode as bit flags and notifies registered listeners. triggerModeChange sets
 * the flags, then passes this object to every listener in the order they were added.
 */
package com.tencent.calvaza.home.fragment

class ShelfState {

    interface StateListener {
        fun update(state: ShelfState)
    }

    companion object {
        const val MODE_NORMAL = 1

        const val MODE_EDIT_OFFLINE = 2

        const val MODE_EDIT_MANAGER = 4
    }

    /**
     * Starts at 0, so both mode checks stay false until the first mode change.
     */
    private var mState = 0

    private val mStateListeners = ArrayList<StateListener>()

    private fun toggleEditMode(isEdit: Boolean, mode: Int = MODE_NORMAL) {
        // Editing ORs the mode with MODE_NORMAL: mode 2 gives 3, so isOfflineMode is true. Leaving
        // edit sets it to 1, which clears both edit flags.
        mState = if (isEdit) mode or MODE_NORMAL else MODE_NORMAL
    }

    fun isOfflineMode(): Boolean {
        return mState and MODE_EDIT_OFFLINE == MODE_EDIT_OFFLINE
    }

    fun isManagerMode(): Boolean {
        return mState and MODE_EDIT_MANAGER == MODE_EDIT_MANAGER
    }

    fun addStateListener(listener: StateListener, update: Boolean = false) {
        mStateListeners.add(listener)
        if (update) {
            // When update is true, the new listener gets the current state at once.
            listener.update(this)
        }
    }

    fun broadcast() {
        mStateListeners.forEach { it.update(this) }
    }

    override fun toString(): String {
        return "isOfflineMode=" + isOfflineMode() + ", isManagerMode:" + isManagerMode()
    }

    fun triggerModeChange(isEdit: Boolean, mode: Int) {
        toggleEditMode(isEdit, mode)
        broadcast()
    }
}
