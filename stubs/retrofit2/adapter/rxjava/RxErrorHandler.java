// Stand-in for the app's Retrofit fork's error handler of RxJavaCallAdapterFactory (the fork is not served):
// given the URL of a failed call and its error (an HttpException, a transport failure wrapped by
// HttpException.wrapOtherException, or another exception), answers the error the call fails with; a RetryError
// answered here goes to the retry handler.
package retrofit2.adapter.rxjava;

public interface RxErrorHandler {
    Throwable handlerError(String openUrl, Throwable throwable);
}
