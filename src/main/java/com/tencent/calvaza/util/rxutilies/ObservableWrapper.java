/*
 * Merges a local (database) source and a network source into one stream of ObservableResult values
 * whose type tells the subscriber where each value came from: local, loading, network success,
 * network error or offline. wrapDBandNetwork and wrapSync each create a fresh ObserverStatus per
 * subscription, and the local and network subscribers both read and write it. Each side uses those
 * flags to decide whether it finishes the downstream subscriber or leaves that to the other. The
 * wrapRefresh methods instead turn a Boolean network signal into a reread of local data.
 */
package com.tencent.calvaza.util.rxutilies;

import android.util.Log;

import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.scheduler.WRSchedulers;

import d.a.a.a.a;

import moai.rx.ObservableResult;
import moai.rx.ObservableResult.ResultType;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ObservableWrapper {
    private static final String TAG = "ObservableWrapper";

    /**
     * Subscribes to the network sync signal and keeps the first DB subscriber, so a positive
     * signal can replace that read with a fresh one.
     */
    private static class NWSyncSubscriber<T>
            extends Subscriber<Boolean> {
        private DBSyncSubscriber<T> mDBSub;
        private Observable<ObservableResult<T>> mDBObservable;
        private Subscriber<? super ObservableResult<T>> mOriSub;
        private ObserverStatus mStatus;

        public NWSyncSubscriber(ObserverStatus status, Subscriber<? super ObservableResult<T>> oriSub, DBSyncSubscriber<T> dbSub, Observable<ObservableResult<T>> dbObservable) {
            mStatus = status;
            mOriSub = oriSub;
            mDBSub = dbSub;
            mDBObservable = dbObservable;
        }

        /**
         * Downstream completes here only if the DB side has already finished; otherwise
         * DBSyncSubscriber.onCompleted completes it once the DB read ends.
         */
        public void onCompleted() {
            mStatus.setNetworkCompleted(true);
            if (mStatus.isDBCompleted()) {
                mOriSub.onCompleted();
            }
        }

        /**
         * When the DB read has already finished, the error goes downstream as a NETWORK_ERROR
         * value through onNext, not through onError. Otherwise it is stored for
         * DBSyncSubscriber.onCompleted to emit.
         */
        public void onError(Throwable throwable) {
            if (mStatus.isDBCompleted()) {
                mOriSub.onNext(new ObservableResult<T>(ResultType.NETWORK_ERROR, null, throwable));
                return;
            }
            mStatus.setNetworkError(throwable);
        }

        /**
         * A false value triggers nothing. For true, the DB-completed flag is cleared first, so a
         * network completion arriving before the reread ends does not complete downstream. The
         * success flag makes the reread's non-null results come out as NETWORK_SUCCESS.
         */
        public void onNext(Boolean changed) {
            if (changed.booleanValue()) {
                // reload the local data now that the network sync succeeded
                mDBSub.unsubscribe();
                mStatus.setDBCompleted(false);
                mStatus.setNetworkSuc(true);
                mDBObservable.subscribe(new DBSyncSubscriber(mStatus, mOriSub));
            }
        }
    }

    private static class DBSyncSubscriber<T>
            extends Subscriber<ObservableResult<T>> {
        /**
         * The last result lets onCompleted tell whether the DB read produced anything.
         */
        private ObservableResult<T> mResult;
        private Subscriber<? super ObservableResult<T>> mOriSub;
        private ObserverStatus mStatus;

        public DBSyncSubscriber(ObserverStatus status, Subscriber<? super ObservableResult<T>> oriSub) {
            mStatus = status;
            mOriSub = oriSub;
        }

        /**
         * An empty read while the network is still pending produces a NETWORK_LOADING placeholder.
         * A stored network error is then emitted as a value, and the method returns without
         * completing. Downstream completes here only if the network side is already done.
         */
        public void onCompleted() {
            if ((mResult == null) && (!mStatus.isNetworkCompleted())) {
                mOriSub.onNext(new ObservableResult<T>(ResultType.NETWORK_LOADING, null));
            }
            mStatus.setDBCompleted(true);
            if (mStatus.isNetworkError()) {
                mOriSub.onNext(new ObservableResult<T>(ResultType.NETWORK_ERROR, null, mStatus.getNetworkError()));
                return;
            }
            if (mStatus.isNetworkCompleted()) {
                mOriSub.onCompleted();
            }
        }

        public void onError(Throwable throwable) {
            mOriSub.onError(throwable);
        }

        /**
         * Retags the result in place before forwarding it. For example, a null payload before the
         * network finishes becomes NETWORK_LOADING. A list reread after a true sync signal becomes
         * NETWORK_SUCCESS. Anything else keeps LOCAL_SUCCESS from wrapLocalResult.
         */
        public void onNext(ObservableResult<T> result) {
            mResult = result;
            if ((!mStatus.isNetworkCompleted()) && (result.getResult() == null)) {
                result.setType(ResultType.NETWORK_LOADING);
            } else if ((mStatus.isNetworkSuc()) && (result.getResult() != null)) {
                result.setType(ResultType.NETWORK_SUCCESS);
            }
            mOriSub.onNext(result);
        }
    }

    /**
     * Holds mutable flags shared by one subscription's local and network subscribers; a new
     * instance is made on each subscribe.
     */
    private static class ObserverStatus {
        private boolean mHasNetwork;
        private boolean mIsDBCompleted;
        private boolean mIsDBEmpty;
        private boolean mIsNetworkCompleted;
        private boolean mIsNetworkSuc;
        private Throwable mNetworkError;

        public Throwable getNetworkError() {
            return mNetworkError;
        }

        public boolean hasNetwork() {
            return mHasNetwork;
        }

        public boolean isDBCompleted() {
            return mIsDBCompleted;
        }

        public boolean isDBEmpty() {
            return mIsDBEmpty;
        }

        public boolean isNetworkCompleted() {
            // A failed network counts as completed, so completion checks also treat an error as
            // the end of the network side.
            return (mIsNetworkCompleted) || (isNetworkError());
        }

        public boolean isNetworkError() {
            return mNetworkError != null;
        }

        public boolean isNetworkSuc() {
            return mIsNetworkSuc;
        }

        public void setDBCompleted(boolean isDBCompleted) {
            mIsDBCompleted = isDBCompleted;
        }

        public void setNetwork(boolean hasNetwork) {
            mHasNetwork = hasNetwork;
        }

        public void setNetworkCompleted(boolean isNetworkCompleted) {
            mIsNetworkCompleted = isNetworkCompleted;
        }

        public void setNetworkError(Throwable networkError) {
            mNetworkError = networkError;
        }

        public void setNetworkSuc(boolean isNetworkSuc) {
            mIsNetworkSuc = true;
        }

        public void setmDBEmpty(boolean isDBEmpty) {
            mIsDBEmpty = isDBEmpty;
        }

        public String toString() {
            // Reports the network error only as a boolean.
            return "hasNetwork:" + mHasNetwork + ",isDBCompleted:" + mIsDBCompleted + ",isNetworkCompleted:" + mIsNetworkCompleted + ",isDBEmpty:" + mIsDBEmpty + ",isNetworkError:" + (mNetworkError != null);
        }
    }

    /**
     * Network connectivity is sampled once, when the returned observable is subscribed. The
     * network source is subscribed only if connected; otherwise a single NETWORK_OFFLINE value is
     * sent after the local subscription is made. Local values are sent only until the network
     * completes without error.
     */
    public static <T> Observable<ObservableResult<T>> wrapDBandNetwork(Observable<T> localSource, Observable<T> networkSource) {
        final Observable localObservable = wrapLocalResult(localSource);
        final Observable networkObservable = wrapNetworkResult(networkSource);
        return Observable.create(new Observable.OnSubscribe<ObservableResult<T>>() {
            public void call(final Subscriber<? super ObservableResult<T>> subscriber) {
                final ObserverStatus status = new ObserverStatus();
                status.setNetwork(NetworkUtil.INSTANCE.isNetworkConnected());

                // the debug messages below are built but never logged
                Subscriber mLocalSubscriber = new Subscriber<ObservableResult<T>>() {
                    // With no network and no error, the local side ends the stream. A network
                    // error stored before the DB finished is delivered here as onError. With a
                    // working network, completion is left to the network subscriber.
                    public void onCompleted() {
                        a.b("localObservable.doOnCompleted:").append(status).append(" , [target:]").append(localObservable).toString();
                        status.setDBCompleted(true);
                        if (!status.hasNetwork() && !status.isNetworkError()) {
                            subscriber.onCompleted();
                        }
                        if (status.isNetworkError()) {
                            a.b("omit error on DB Complete, [target:]").append(localObservable).toString();
                            subscriber.onError(status.getNetworkError());
                        }
                    }

                    // A local error is dropped while a connected network has not failed, since the
                    // network side still owns the result. Otherwise the error is forwarded.
                    public void onError(Throwable throwable) {
                        Log.e("wrapDBandNetwork", "localObservable.doOnError:" + status + "," + throwable + " , [target:]" + localObservable);
                        if ((!status.hasNetwork()) || (status.isNetworkError())) {
                            a.b("omit error on DB error, [target:]").append(localObservable).toString();
                            subscriber.onError(throwable);
                        }
                    }

                    public void onNext(ObservableResult<T> result) {
                        a.b("localObservable.doOnNext:").append(status).append(" , [target:]").append(localObservable).toString();
                        // Local values arriving after a successful network completion are dropped,
                        // so they cannot follow the network data. A null local result while
                        // connected marks the DB as empty and is tagged NETWORK_LOADING.
                        if ((!status.isNetworkCompleted()) || (status.isNetworkError())) {
                            if ((status.hasNetwork()) && (result.getResult() == null)) {
                                status.setmDBEmpty(true);
                                result.setType(ResultType.NETWORK_LOADING);
                            }
                            subscriber.onNext(result);
                        }
                    }
                };

                Subscriber mNetworkSubscriber = new Subscriber<ObservableResult<T>>() {
                    public void onCompleted() {
                        a.b("networkObservable.doOnCompleted:").append(status).append(" , [target:]").append(localObservable).toString();
                        // Network completion ends the stream at once, whatever the DB state.
                        status.setNetworkCompleted(true);
                        subscriber.onCompleted();
                    }

                    public void onError(Throwable throwable) {
                        Log.e("wrapDBandNetwork", "networkObservable.doOnError:" + status + "," + throwable + " , [target:]" + localObservable);
                        // Before the DB finishes, the error is only stored, and the local
                        // onCompleted delivers it. After that, it is delivered immediately.
                        if (!status.isDBCompleted()) {
                            a.b("set network error, [target:]").append(localObservable).toString();
                            status.setNetworkError(throwable);
                        } else {
                            a.b("omit error on network error, [target:]").append(localObservable).toString();
                            subscriber.onError(throwable);
                        }

                    }

                    public void onNext(ObservableResult<T> result) {
                        a.b("networkObservable.doOnNext:").append(status).append(" , [target:]").append(localObservable).toString();
                        // Network values are forwarded unchanged, already tagged NETWORK_SUCCESS
                        // by wrapNetworkResult.
                        subscriber.onNext(result);
                    }
                };

                localObservable.subscribeOn(WRSchedulers.background());
                localObservable.subscribe(mLocalSubscriber);
                if (status.hasNetwork()) {
                    networkObservable.subscribe(mNetworkSubscriber);
                } else {
                    subscriber.onNext(new ObservableResult<T>(ResultType.NETWORK_OFFLINE, null));
                }
            }
        });
    }

    /**
     * Every item, including a null one, becomes a LOCAL_SUCCESS result carrying that item.
     */
    public static <T> Observable<ObservableResult<T>> wrapLocalResult(Observable<? extends T> observable) {
        return observable.map(new Func1<T, ObservableResult<T>>() {
            public ObservableResult<T> call(T item) {
                return new ObservableResult(ResultType.LOCAL_SUCCESS, item);
            }
        });
    }

    /**
     * Every item becomes a NETWORK_SUCCESS result carrying that item.
     */
    public static <T> Observable<ObservableResult<T>> wrapNetworkResult(Observable<T> observable) {
        return observable.map(new Func1<T, ObservableResult<T>>() {
            public ObservableResult<T> call(T item) {
                return new ObservableResult(ResultType.NETWORK_SUCCESS, item);
            }
        });
    }

    /**
     * Every signal, whether true, false or null, subscribes to the local read again. Nothing is
     * read locally until the first signal arrives.
     */
    public static <T> Observable<ObservableResult<T>> wrapRefreshDBAfterNW(Observable<? extends T> observable, Observable<Boolean> nwObservable) {
        final Observable dbObservable = wrapLocalResult(observable);
        return nwObservable.flatMap(new Func1<Boolean, Observable<? extends ObservableResult<T>>>() {
            public Observable<? extends ObservableResult<T>> call(Boolean changed) {
                return dbObservable;
            }
        });
    }

    /**
     * Only a true signal rereads local data. For example, signals true, false, true give two
     * rereads, because false and null map to an empty observable that adds nothing.
     */
    public static <T> Observable<ObservableResult<T>> wrapRefreshNW(Observable<? extends T> observable, Observable<Boolean> nwObservable) {
        final Observable dbObservable = wrapLocalResult(observable);
        return nwObservable.flatMap(new Func1<Boolean, Observable<? extends ObservableResult<T>>>() {
            public Observable<? extends ObservableResult<T>> call(Boolean changed) {
                if ((changed != null) && (changed.booleanValue())) {
                    return dbObservable;
                }
                return Observable.empty();
            }
        });
    }

    /**
     * The DB read is subscribed before the network signal, so local results reach the subscriber
     * first. The same status and subscriber are passed to both helpers so they can coordinate
     * completion.
     */
    public static <T> Observable<ObservableResult<T>> wrapSync(Observable<? extends T> observable, final Observable<Boolean> nwO) {
        final Observable dbObservable = wrapLocalResult(observable);
        return Observable.create(new Observable.OnSubscribe<ObservableResult<T>>() {
            public void call(Subscriber<? super ObservableResult<T>> subscriber) {
                ObservableWrapper.ObserverStatus status = new ObserverStatus();
                DBSyncSubscriber dbSyncSubscriber = new DBSyncSubscriber(status, subscriber);
                dbObservable.subscribe(dbSyncSubscriber);
                NWSyncSubscriber nwSyncSubscriber = new NWSyncSubscriber(status, subscriber, dbSyncSubscriber, dbObservable);
                nwO.subscribe(nwSyncSubscriber);
            }
        });
    }
}
