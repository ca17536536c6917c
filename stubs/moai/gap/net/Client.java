// Stand-in for the moai framework's gap.net Client (the maker's, not served): written from the project's callers.
package moai.gap.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import moai.gap.packet.HeartBeatReq;

/**
 * A TCP client: {@link #connect(int, String, int)} opens the socket; {@link #start()} runs the
 * update thread that reads frames and hands each object to the listeners, calls
 * {@link #keepAlive()} and closes a connection that read nothing for the timeout.
 */
public class Client extends Connection implements Runnable {

    private Selector selector;
    private volatile Thread updateThread;
    private volatile boolean running;

    public Client(int writeBufferSize, int objectBufferSize, Serialization serialization) {
        super(writeBufferSize, objectBufferSize, serialization);
        try {
            selector = Selector.open();
        } catch (IOException e) {
            throw new IllegalStateException("Error opening selector.", e);
        }
    }

    /** Opens the connection (blocking up to timeout millis); listeners hear connected. */
    public void connect(int timeout, String host, int port) throws IOException {
        if (isConnected()) {
            close();
        }
        SocketChannel ch = SocketChannel.open();
        try {
            ch.socket().setTcpNoDelay(true);
            ch.socket().connect(new InetSocketAddress(host, port), timeout);
            ch.configureBlocking(false);
            synchronized (this) {
                selector.wakeup();
                ch.register(selector, SelectionKey.OP_READ);
            }
        } catch (IOException e) {
            ch.close();
            notifyError(e);
            throw e;
        }
        readBuffer.clear();
        channel = ch;
        lastReadTime = lastWriteTime = System.currentTimeMillis();
        setConnected(true);
        for (Listener l : listeners) {
            l.connected(this);
        }
    }

    /** Starts the update thread (once). */
    public void start() {
        if (updateThread != null) {
            return;
        }
        running = true;
        updateThread = new Thread(this, "Client");
        updateThread.setDaemon(true);
        updateThread.start();
    }

    /** Stops the update thread. */
    public void stop() {
        running = false;
        Thread t = updateThread;
        updateThread = null;
        selector.wakeup();
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                update(getUpdateSleepTime());
            } catch (IOException e) {
                notifyError(e);
                close();
            }
        }
    }

    /** Millis the update loop waits for data on each turn. */
    protected long getUpdateSleepTime() {
        return 250;
    }

    /** Waits up to timeout millis for data, hands on every whole frame, keeps the connection alive. */
    public void update(long timeout) throws IOException {
        synchronized (this) {
            // lets connect() register its channel
        }
        if (selector.select(Math.max(1, timeout)) > 0) {
            selector.selectedKeys().clear();
        }
        SocketChannel ch = channel;
        if (ch == null || !isConnected()) {
            return;
        }
        int n = ch.read(readBuffer);
        if (n < 0) {
            close();
            return;
        }
        if (n > 0) {
            lastReadTime = System.currentTimeMillis();
            receivedAnswer();
            readFrames();
        }
        if (!isConnected()) {
            return;
        }
        int to = getTimeout();
        if (to > 0 && System.currentTimeMillis() - lastReadTime > to) {
            close();
            return;
        }
        keepAlive();
        if (isConnected()) {
            for (Listener l : listeners) {
                l.idle(this);
            }
        }
    }

    private void readFrames() throws IOException {
        Serialization s = getSerialization();
        int lengthLength = s.getLengthLength();
        readBuffer.flip();
        while (readBuffer.remaining() >= lengthLength) {
            int start = readBuffer.position();
            int length = s.readLength(readBuffer);
            if (length < 0 || length > readBuffer.capacity() - lengthLength) {
                throw new IOException("Invalid frame length: " + length);
            }
            if (readBuffer.remaining() < length) {
                readBuffer.position(start);
                break;
            }
            ByteBuffer frame = readBuffer.slice();
            frame.limit(length);
            readBuffer.position(readBuffer.position() + length);
            Object object = s.read(this, frame);
            if (object != null) {
                for (Listener l : listeners) {
                    l.received(this, object);
                }
            }
        }
        readBuffer.compact();
    }

    /** Sends a heartbeat when nothing was sent for the keep-alive interval. */
    protected void keepAlive() {
        if (isConnected() && tcpNeedKeepAlive()) {
            updateReturnTripTime();
        }
    }

    /** Sends a heartbeat packet; the next data read measures the round trip. */
    public void updateReturnTripTime() {
        pingSentTime = System.currentTimeMillis();
        sendTCP(new HeartBeatReq());
    }
}
