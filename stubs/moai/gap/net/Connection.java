// Stand-in for the moai framework's gap.net Connection (the maker's, not served): written from the project's callers.
package moai.gap.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One TCP connection that sends and receives framed objects through a {@link Serialization}.
 * Listeners hear of connect, disconnect, received objects and idle turns.
 */
public class Connection {

    protected volatile Listener[] listeners = new Listener[0];
    private final Object listenerLock = new Object();

    private final Serialization serialization;
    private final ByteBuffer writeBuffer;
    final ByteBuffer readBuffer;

    volatile SocketChannel channel;
    private volatile boolean connected;
    volatile long lastWriteTime;
    volatile long lastReadTime;
    private volatile int keepAliveTCP = 8000;
    private volatile int timeout = 12000;
    private volatile int returnTripTime = -1;
    volatile long pingSentTime;

    protected Connection(int writeBufferSize, int objectBufferSize, Serialization serialization) {
        this.serialization = serialization;
        this.writeBuffer = ByteBuffer.allocate(writeBufferSize);
        this.readBuffer = ByteBuffer.allocate(objectBufferSize);
    }

    public Serialization getSerialization() {
        return serialization;
    }

    public void addListener(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }
        synchronized (listenerLock) {
            for (Listener l : listeners) {
                if (l == listener) {
                    return;
                }
            }
            Listener[] n = new Listener[listeners.length + 1];
            System.arraycopy(listeners, 0, n, 0, listeners.length);
            n[listeners.length] = listener;
            listeners = n;
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listenerLock) {
            CopyOnWriteArrayList<Listener> list = new CopyOnWriteArrayList<>(listeners);
            list.remove(listener);
            listeners = list.toArray(new Listener[0]);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Sends one object as a frame; answers the bytes written (length included). */
    public int sendTCP(Object object) {
        SocketChannel ch = channel;
        if (ch == null || !connected) {
            return 0;
        }
        try {
            synchronized (writeBuffer) {
                writeBuffer.clear();
                int lengthLength = serialization.getLengthLength();
                writeBuffer.position(lengthLength);
                serialization.write(this, writeBuffer, object);
                int end = writeBuffer.position();
                writeBuffer.position(0);
                serialization.writeLength(writeBuffer, end - lengthLength);
                writeBuffer.position(end);
                writeBuffer.flip();
                int total = writeBuffer.remaining();
                while (writeBuffer.hasRemaining()) {
                    if (ch.write(writeBuffer) == 0) {
                        Thread.sleep(1);
                    }
                }
                lastWriteTime = System.currentTimeMillis();
                return total;
            }
        } catch (IOException | RuntimeException e) {
            notifyError(e);
            close();
            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    /** Closes the socket; listeners hear disconnected once. */
    public void close() {
        SocketChannel ch = channel;
        channel = null;
        boolean was = connected;
        connected = false;
        if (ch != null) {
            try {
                ch.close();
            } catch (IOException ignored) {
            }
        }
        if (was) {
            for (Listener l : listeners) {
                l.disconnected(this);
            }
        }
    }

    public void setKeepAliveTCP(int keepAliveMillis) {
        keepAliveTCP = keepAliveMillis;
    }

    /** Millis without any read after which the connection is closed; 0 never. */
    public void setTimeout(int timeoutMillis) {
        timeout = timeoutMillis;
    }

    int getTimeout() {
        return timeout;
    }

    /** Whether nothing was sent for the keep-alive interval. */
    public boolean tcpNeedKeepAlive() {
        return channel != null && keepAliveTCP > 0
                && System.currentTimeMillis() - lastWriteTime > keepAliveTCP;
    }

    /** The last measured round trip in millis, or -1. */
    public int getReturnTripTime() {
        return returnTripTime;
    }

    void receivedAnswer() {
        long sent = pingSentTime;
        if (sent > 0) {
            returnTripTime = (int) (System.currentTimeMillis() - sent);
            pingSentTime = 0;
        }
    }

    public InetSocketAddress getRemoteAddressTCP() {
        SocketChannel ch = channel;
        if (ch == null) {
            return null;
        }
        try {
            return (InetSocketAddress) ch.getRemoteAddress();
        } catch (IOException e) {
            return null;
        }
    }

    void notifyError(Throwable t) {
        for (Listener l : listeners) {
            l.onNetworkError(t);
        }
    }
}
