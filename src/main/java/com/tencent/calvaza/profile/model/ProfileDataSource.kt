/*
 * Holds a profile section's data along with its load and sync flags. The constructor builds a
 * future that loads from the database through getDataFromDB. refreshData hands that future to
 * refreshDataFromFuture once and then drops it. syncOnce runs sync a single time, until a failure
 * reported with allowResync true re-arms it.
 */
package com.tencent.calvaza.profile.model

import com.tencent.calvaza.util.rxutilies.WRDataFuture

import rx.Observable

/**
 * 异步加载基类
 */
abstract class ProfileDataSource<T>(data: T?) {
    var isLoaded: Boolean = false
    var isSyncFinished: Boolean = false
    var isSyncFailed: Boolean = false
    private val TAG: String = javaClass.simpleName

    var dataFuture: WRDataFuture<T>? = null

    var data: T? = data
    private var didHandleSync = false

    abstract fun isEmpty(): Boolean

    abstract fun getDataFromDB(): rx.Observable<T>

    protected abstract fun refreshDataFromFuture()

    abstract fun sync()

    init {
        prepareDataFuture()
    }

    fun prepareDataFuture() {
        dataFuture = object : WRDataFuture<T>() {
            override fun init(): Observable<T> {
                return getDataFromDB()
            }
        }
    }

    fun refreshData() {
        if (dataFuture != null) {
            refreshDataFromFuture()
            // Once the future is dropped, later refreshData calls do nothing until
            // prepareDataFuture builds a new one.
            dataFuture = null
        }
    }

    fun syncOnce() {
        if (!didHandleSync) {
            sync()
            didHandleSync = true
        }
    }

    fun updateFinishSyncFlag() {
        isLoaded = true
        isSyncFinished = true
        isSyncFailed = false
    }

    /**
     * A failure still marks the data loaded and finished; only allowResync true lets the next
     * syncOnce call sync again.
     */
    fun updateFailSyncFlag(allowResync: Boolean) {
        isLoaded = true
        isSyncFinished = true
        isSyncFailed = true

        if (allowResync) {
            didHandleSync = false
        }
    }
}
