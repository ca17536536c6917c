/*
 * Pairs a database observable with a sync observable and offers four loading strategies over them,
 * each delegating to a different ObservableWrapper method and returning its ObservableResult
 * stream.
 */
package com.tencent.calvaza.ui.renderkit;

import com.tencent.calvaza.util.rxutilies.ObservableWrapper;

import moai.rx.ObservableResult;

import rx.Observable;

public class RenderObservable <T> {

	private Observable<? extends T> mDBObservable;
	private Observable<Boolean> mSyncObservable;

	public RenderObservable(Observable<? extends T> dbObservable, Observable<Boolean> syncObservable) {
		this.mDBObservable = dbObservable;
		this.mSyncObservable = syncObservable;
	}

	public Observable<ObservableResult<T>> fetch () {
		return ObservableWrapper.wrapSync(mDBObservable, mSyncObservable);
	}

	public Observable<ObservableResult<T>> refreshDBAfterNW () {
		return ObservableWrapper.wrapRefreshDBAfterNW(mDBObservable, mSyncObservable);
	}

	public Observable<ObservableResult<T>> refreshNW () {
		return ObservableWrapper.wrapRefreshNW(mDBObservable, mSyncObservable);
	}

	/**
	 * Uses only the database observable; the sync observable plays no part here.
	 */
	public Observable<ObservableResult<T>> refreshDB () {
		return ObservableWrapper.wrapLocalResult(mDBObservable);
	}

}
