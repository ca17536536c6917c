// Stand-in for the moai framework's traffic ITrafficInputStreamHandler (the maker's, not served): written from the project's callers.
package moai.traffic.handler;

import moai.traffic.model.SocketInfo;

/** Hears the bytes read from one monitored socket. */
public interface ITrafficInputStreamHandler {
    void onInput(byte[] bytes, int streamOffset, int len, int socketHash, SocketInfo socketInfo);

    default void onClose() {
    }
}
