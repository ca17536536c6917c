// Stand-in for the moai framework's ObservableResult (the maker's, not served): written from the project's callers.
package moai.rx;

/**
 * One item of a "local then network" stream: what kind of answer it is ({@link ResultType}),
 * the value (null while only a state is reported) and, for NETWORK_ERROR, the cause.
 */
public class ObservableResult<T> {

    public enum ResultType {
        LOCAL_SUCCESS,
        NETWORK_LOADING,
        NETWORK_SUCCESS,
        NETWORK_ERROR,
        NETWORK_OFFLINE
    }

    private ResultType type;
    private T result;
    private Throwable throwable;

    public ObservableResult(ResultType type, T result) {
        this(type, result, null);
    }

    public ObservableResult(ResultType type, T result, Throwable throwable) {
        this.type = type;
        this.result = result;
        this.throwable = throwable;
    }

    public ResultType getType() {
        return type;
    }

    public void setType(ResultType type) {
        this.type = type;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /** The cause of a NETWORK_ERROR, as some callers name it (same as getThrowable()). */
    public Throwable getException() {
        return getThrowable();
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return "ObservableResult{type=" + type + ", result=" + result
                + (throwable != null ? ", throwable=" + throwable : "") + "}";
    }
}
