// Stand-in for the app's Retrofit fork's RxJavaCallAdapterFactory (the fork is not served): service methods
// return rx.Observable<T> (RxJava 1). Each subscription runs the call once more:
// - createWithScheduler(subscribeOn, observeOn): the call runs synchronously on the first scheduler, results
//   arrive on the second; createAsync(): the call runs on OkHttp's dispatcher (enqueue);
// - a non-2xx answer fails as HttpException (code, the server's JSON error text as jsonInfo, its errcode and
//   errmsg), also for Observable<Response<T>> methods; a 2xx whose JSON carries "errcode" fails the same way;
//   an IOException fails as HttpException.wrapOtherException(it);
// - setErrorHandler: every failure passes through it (with the request URL) and it answers the error to fail
//   with; a RetryError (marked with the request and with @NeedWxToken) goes to
// - setRetryHandler: its Observable's first item runs the call again (at most MAX_RETRIES times per
//   subscription); its failure, or no item, fails the call;
// - addRxInterceptor: Transformers composed around every call (the app's TransformerSerial holds calls while the
//   session is refreshed), except on @Serial methods, which are those refresh calls themselves.
package retrofit2.adapter.rxjava;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.RetryError;
import retrofit2.http.NeedWxToken;
import retrofit2.http.Serial;
import retrofit2.log.RetrofitLogUtils;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.subscriptions.Subscriptions;

public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {
    private static final String TAG = "RxJavaCallAdapter";
    /** How often one subscription may be run again after a RetryError. */
    static final int MAX_RETRIES = 3;

    private final @Nullable Scheduler subscribeScheduler;
    private final @Nullable Scheduler observeScheduler;
    private final boolean async;
    private volatile @Nullable RxErrorHandler errorHandler;
    private volatile @Nullable RxHandler retryHandler;
    private final List<Observable.Transformer<Object, Object>> rxInterceptors = new CopyOnWriteArrayList<>();

    private RxJavaCallAdapterFactory(@Nullable Scheduler subscribeScheduler, @Nullable Scheduler observeScheduler,
            boolean async) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.async = async;
    }

    /** Calls run synchronously on {@code subscribeOn}; items and errors are delivered on {@code observeOn}. */
    public static RxJavaCallAdapterFactory createWithScheduler(Scheduler subscribeOn, Scheduler observeOn) {
        if (subscribeOn == null) throw new NullPointerException("subscribeOn == null");
        return new RxJavaCallAdapterFactory(subscribeOn, observeOn, false);
    }

    /** Calls run asynchronously on OkHttp's dispatcher; items arrive on its threads. */
    public static RxJavaCallAdapterFactory createAsync() {
        return new RxJavaCallAdapterFactory(null, null, true);
    }

    public RxJavaCallAdapterFactory setErrorHandler(RxErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public RxJavaCallAdapterFactory setRetryHandler(RxHandler retryHandler) {
        this.retryHandler = retryHandler;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RxJavaCallAdapterFactory addRxInterceptor(Observable.Transformer<?, ?> interceptor) {
        if (interceptor == null) throw new NullPointerException("interceptor == null");
        rxInterceptors.add((Observable.Transformer<Object, Object>) interceptor);
        return this;
    }

    @Override
    public @Nullable CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>"
                    + " or Observable<? extends Foo>");
        }
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        boolean isResponse = false;
        Type responseType = observableType;
        if (getRawType(observableType) == Response.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized as Response<Foo>"
                        + " or Response<? extends Foo>");
            }
            responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
            isResponse = true;
        }
        boolean needWxToken = false;
        boolean serial = false;
        for (Annotation annotation : annotations) {
            if (annotation instanceof NeedWxToken) needWxToken = true;
            if (annotation instanceof Serial) serial = true;
        }
        return new RxCallAdapter(responseType, isResponse, needWxToken, serial);
    }

    final class RxCallAdapter implements CallAdapter<Object, Observable<?>> {
        private final Type responseType;
        private final boolean isResponse;
        private final boolean needWxToken;
        private final boolean serial;

        RxCallAdapter(Type responseType, boolean isResponse, boolean needWxToken, boolean serial) {
            this.responseType = responseType;
            this.isResponse = isResponse;
            this.needWxToken = needWxToken;
            this.serial = serial;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<?> adapt(final Call<Object> call) {
            Observable<Response<Object>> responses = async
                    ? Observable.unsafeCreate(new EnqueueOnSubscribe<>(call))
                    : Observable.unsafeCreate(new ExecuteOnSubscribe<>(call));
            Observable<Object> results = responses.map(response -> {
                if (!response.isSuccessful()) {
                    throw new HttpException(response);
                }
                return isResponse ? response : response.body();
            });
            if (subscribeScheduler != null) {
                results = results.subscribeOn(subscribeScheduler);
            }
            results = results.onErrorResumeNext(error -> Observable.error(handle(call, error)));
            final RxHandler retry = retryHandler;
            if (retry != null) {
                results = results.retryWhen(errors -> {
                    final int[] retries = {0};
                    return errors.flatMap(error -> retryOrFail(retry, error, retries));
                });
            }
            if (!serial) {
                for (Observable.Transformer<Object, Object> interceptor : rxInterceptors) {
                    results = results.compose(interceptor);
                }
            }
            if (observeScheduler != null) {
                results = results.observeOn(observeScheduler);
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        private Observable<Object> retryOrFail(RxHandler retry, Throwable error, int[] retries) {
            if (error instanceof RetryError && retries[0]++ < MAX_RETRIES) {
                RetrofitLogUtils.log(TAG, "retry " + retries[0] + " after " + error.getCause());
                Observable<Object> again = (Observable<Object>) retry.onRetry(error);
                if (again == null) {
                    return Observable.error(error);
                }
                return again.take(1).switchIfEmpty(Observable.error(error));
            }
            return Observable.error(error);
        }

        private Throwable handle(Call<Object> call, Throwable error) {
            Throwable result = error;
            if (result instanceof IOException) {
                result = HttpException.wrapOtherException(result);
            }
            String url = "";
            Request request = null;
            try {
                request = call.request();
                url = request.url().toString();
            } catch (RuntimeException ignored) {
            }
            RxErrorHandler handler = errorHandler;
            if (handler != null) {
                try {
                    Throwable handled = handler.handlerError(url, result);
                    if (handled != null) result = handled;
                } catch (RuntimeException e) {
                    RetrofitLogUtils.log(TAG, "error handler failed on " + url, e);
                }
            }
            if (result instanceof RetryError) {
                RetryError retryError = (RetryError) result;
                if (needWxToken) retryError.setNeedWxToken(true);
                if (retryError.getRequest() == null) retryError.setRequest(sentRequest(retryError, request));
            }
            RetrofitLogUtils.log(TAG, "call failed: " + url + " " + result);
            return result;
        }

        /** The request as the server got it (after the client's interceptors), else as the call built it. */
        private @Nullable Request sentRequest(RetryError error, @Nullable Request built) {
            Throwable cause = error.getCause();
            if (cause instanceof HttpException) {
                Response<?> response = ((HttpException) cause).response();
                if (response != null && response.raw() != null) {
                    return response.raw().request();
                }
            }
            return built;
        }
    }

    /** Runs a clone of the call on the subscribing thread; unsubscribing cancels it. */
    static final class ExecuteOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
        private final Call<T> original;

        ExecuteOnSubscribe(Call<T> original) {
            this.original = original;
        }

        @Override
        public void call(Subscriber<? super Response<T>> subscriber) {
            Call<T> call = original.clone();
            subscriber.add(Subscriptions.create(call::cancel));
            Response<T> response;
            try {
                response = call.execute();
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                if (!subscriber.isUnsubscribed()) subscriber.onError(t);
                return;
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(response);
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }
    }

    /** Enqueues a clone of the call on OkHttp's dispatcher; unsubscribing cancels it. */
    static final class EnqueueOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
        private final Call<T> original;

        EnqueueOnSubscribe(Call<T> original) {
            this.original = original;
        }

        @Override
        public void call(final Subscriber<? super Response<T>> subscriber) {
            Call<T> call = original.clone();
            subscriber.add(Subscriptions.create(call::cancel));
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, Response<T> response) {
                    if (subscriber.isUnsubscribed()) return;
                    subscriber.onNext(response);
                    if (!subscriber.isUnsubscribed()) subscriber.onCompleted();
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(t);
                }
            });
        }
    }
}
