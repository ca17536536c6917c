// Stand-in for the app's Retrofit fork (not served): Call, one HTTP request of a service method and its
// converted response; execute() runs it on the calling thread, enqueue() on OkHttp's dispatcher.
package retrofit2;

import java.io.IOException;

import okhttp3.Request;

public interface Call<T> extends Cloneable {
    Response<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    Call<T> clone();

    Request request();
}
