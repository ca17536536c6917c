// Stand-in for the moai framework's traffic ITrafficOutputStreamHandler (the maker's, not served): written from the project's callers.
package moai.traffic.handler;

import moai.traffic.model.SocketInfo;

/** Hears the bytes written to one monitored socket. */
public interface ITrafficOutputStreamHandler {
    void onOutput(byte[] bytes, int streamOffset, int len, SocketInfo socketInfo);

    default void onClose() {
    }
}
