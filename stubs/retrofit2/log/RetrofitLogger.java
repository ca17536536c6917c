// Stand-in for the app's Retrofit fork's RetrofitLogger (the fork is not served): where the fork writes its logs
// and reports.
package retrofit2.log;

public interface RetrofitLogger {
    void log(String tag, String message);

    void log(String tag, String message, Throwable e);

    void report(String message);
}
