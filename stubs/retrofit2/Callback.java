// Stand-in for the app's Retrofit fork (not served): Callback of Call.enqueue; it runs on the Retrofit's
// callback executor when one is set.
package retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
