// Stand-in for the moai framework's TrafficMonitor (the maker's, not served): written from the project's callers.
package moai.traffic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.SocketFactory;

import moai.traffic.handler.ITrafficInputStreamHandler;
import moai.traffic.handler.ITrafficOutputStreamHandler;
import moai.traffic.model.SocketInfo;

/**
 * Counts socket traffic: after {@link #install()}, sockets made by {@link #socketFactory()}
 * (hand it to the HTTP client) report every byte read and written to fresh handlers from the
 * configured factories, with the host and the network type.
 */
public final class TrafficMonitor {

    public interface InputStreamHandlerFactory {
        ITrafficInputStreamHandler create();
    }

    public interface OutputStreamHandlerFactory {
        ITrafficOutputStreamHandler create();
    }

    public static final class Config {
        private volatile boolean verbose;
        private volatile Context context;
        final List<InputStreamHandlerFactory> inputFactories = new CopyOnWriteArrayList<>();
        final List<OutputStreamHandlerFactory> outputFactories = new CopyOnWriteArrayList<>();

        public Config verbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        public Config applicationContext(Context context) {
            this.context = context;
            return this;
        }

        public Config addInputStreamHandlerFactory(InputStreamHandlerFactory factory) {
            inputFactories.add(factory);
            return this;
        }

        public Config addOutputStreamHandlerFactory(OutputStreamHandlerFactory factory) {
            outputFactories.add(factory);
            return this;
        }
    }

    private static final Config CONFIG = new Config();
    private static volatile boolean sInstalled;

    private TrafficMonitor() {
    }

    public static Config config() {
        return CONFIG;
    }

    public static void install() {
        sInstalled = true;
        if (CONFIG.verbose) {
            Log.i("TrafficMonitor", "installed");
        }
    }

    public static boolean isInstalled() {
        return sInstalled;
    }

    /** A socket factory whose sockets report their traffic (plain sockets before install()). */
    public static SocketFactory socketFactory() {
        return new SocketFactory() {
            @Override
            public Socket createSocket() {
                return new MonitoredSocket();
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                Socket s = new MonitoredSocket();
                s.connect(new InetSocketAddress(host, port));
                return s;
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                Socket s = new MonitoredSocket();
                s.bind(new InetSocketAddress(localHost, localPort));
                s.connect(new InetSocketAddress(host, port));
                return s;
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                Socket s = new MonitoredSocket();
                s.connect(new InetSocketAddress(host, port));
                return s;
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                Socket s = new MonitoredSocket();
                s.bind(new InetSocketAddress(localAddress, localPort));
                s.connect(new InetSocketAddress(address, port));
                return s;
            }
        };
    }

    static String networkType() {
        Context c = CONFIG.context;
        if (c == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            if (ni == null) {
                return null;
            }
            return ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable e) {
            return null;
        }
    }

    private static final class MonitoredSocket extends Socket {
        private volatile SocketInfo info;
        private InputStream in;
        private OutputStream out;

        @Override
        public void connect(SocketAddress endpoint, int timeout) throws IOException {
            super.connect(endpoint, timeout);
            if (endpoint instanceof InetSocketAddress) {
                InetSocketAddress a = (InetSocketAddress) endpoint;
                info = new SocketInfo(a.getHostString(), a.getPort(), networkType());
            }
        }

        @Override
        public synchronized InputStream getInputStream() throws IOException {
            if (in == null) {
                final InputStream raw = super.getInputStream();
                if (!sInstalled) {
                    return raw;
                }
                final List<ITrafficInputStreamHandler> handlers = new ArrayList<>();
                for (InputStreamHandlerFactory f : CONFIG.inputFactories) {
                    handlers.add(f.create());
                }
                final int hash = System.identityHashCode(this);
                in = new FilterInputStream(raw) {
                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        if (b >= 0) {
                            byte[] one = {(byte) b};
                            for (ITrafficInputStreamHandler h : handlers) {
                                h.onInput(one, 0, 1, hash, info);
                            }
                        }
                        return b;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n = super.read(b, off, len);
                        if (n > 0) {
                            for (ITrafficInputStreamHandler h : handlers) {
                                h.onInput(b, off, n, hash, info);
                            }
                        }
                        return n;
                    }

                    @Override
                    public void close() throws IOException {
                        super.close();
                        for (ITrafficInputStreamHandler h : handlers) {
                            h.onClose();
                        }
                    }
                };
            }
            return in;
        }

        @Override
        public synchronized OutputStream getOutputStream() throws IOException {
            if (out == null) {
                final OutputStream raw = super.getOutputStream();
                if (!sInstalled) {
                    return raw;
                }
                final List<ITrafficOutputStreamHandler> handlers = new ArrayList<>();
                for (OutputStreamHandlerFactory f : CONFIG.outputFactories) {
                    handlers.add(f.create());
                }
                out = new FilterOutputStream(raw) {
                    @Override
                    public void write(int b) throws IOException {
                        raw.write(b);
                        byte[] one = {(byte) b};
                        for (ITrafficOutputStreamHandler h : handlers) {
                            h.onOutput(one, 0, 1, info);
                        }
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        raw.write(b, off, len);
                        for (ITrafficOutputStreamHandler h : handlers) {
                            h.onOutput(b, off, len, info);
                        }
                    }

                    @Override
                    public void close() throws IOException {
                        super.close();
                        for (ITrafficOutputStreamHandler h : handlers) {
                            h.onClose();
                        }
                    }
                };
            }
            return out;
        }
    }
}
