/*
 * Runs the client side of an encrypted session handshake over TCP. On connect, a wrapper listener
 * draws a random 32-byte AES key and sends it in a StartSessionReq. On the StartSessionRsp it
 * switches to the server-supplied key and sends a ConnectBizReq carrying token, token creation
 * time, last sequence and the two type codes. The ConnectRsp then selects re-login, first
 * registration or failure, and any other object goes to the caller's GAPListener. Token, time and
 * sequence must be set before connect so the business request carries them.
 */
package moai.gap;

import com.esotericsoftware.minlog.Log;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import moai.gap.net.Client;
import moai.gap.net.Connection;
import moai.gap.net.Listener;
import moai.gap.packet.ConnectBizReq;
import moai.gap.packet.ConnectRsp;
import moai.gap.packet.GAPSerialization;
import moai.gap.packet.StartSessionReq;
import moai.gap.packet.StartSessionRsp;

public class GAPClient extends Client {

    private static final String TAG = "GAPClient";

    private static final int WRITE_BUFFER_SIZE = 8192;
    private static final int READ_BUFFER_SIZE = 65536;

    /**
     * Session identity sent in ConnectBizReq; tokenCreateTime is in whole seconds, and a token or
     * time that is not positive marks a client that has not registered yet.
     */
    private long token;
    private int tokenCreateTime;
    private int lastSeq;

    /**
     * True only between a StartSessionRsp and the next disconnect; keepAlive checks it so
     * round-trip probes wait for the key exchange to finish.
     */
    private boolean logined;

    private final int timeout;
    private final String host;
    private final int port;
    private final byte[] pubKey;

    private final short bizType;
    private final short termType;
    private GAPHub.GAPHubConfig gapHubConfig;

    /**
     * Adds session outcomes to Listener; the wrapper in addListener calls these instead of passing
     * ConnectRsp through received.
     */
    public abstract static class GAPListener extends Listener {

        public abstract void onSessionFailed(final int result);

        public abstract void onSessionLogin(final long token, final Date tokcreatetime);

        public abstract void onSessionRegister(final long pToken,
                                               final Date tokenStartTime);

    }

    public GAPClient(final int timeout, final String host, final int port, final byte[] pubKey, final GAPHub.GAPHubConfig gapHubConfig,
                     final short bizType, final short termType) {
        super(WRITE_BUFFER_SIZE, READ_BUFFER_SIZE, new GAPSerialization());

        this.timeout = timeout;
        this.host = host;
        this.port = port;
        this.pubKey = pubKey;
        this.bizType = bizType;
        this.termType = termType;

        this.gapHubConfig = gapHubConfig;
    }

    /**
     * 增加监听器
     */
    public void addListener(final GAPListener listener) {
        // The caller's listener is wrapped so that handshake replies are consumed here; each call
        // adds a new wrapper with its own key buffer and random source.
        super.addListener(new Listener() {

            byte[] aesKey = new byte[32];
            Random random = new SecureRandom();

            @Override
            public void connected(final Connection connection) {
                // A fresh key is drawn into the same array on every connection, so each session
                // starts from new key material before the first request goes out.
                random.nextBytes(aesKey);
                ((GAPSerialization) getSerialization()).setAesKey(aesKey);

                StartSessionReq req = new StartSessionReq(aesKey, new Date());
                GAPClient.this.sendTCP(req);

                listener.connected(connection);
            }

            @Override
            public void disconnected(final Connection connection) {
                logined = false;
                listener.disconnected(connection);
            }

            @Override
            public void onNetworkError(Throwable throwable) {
                listener.onNetworkError(throwable);
            }

            @Override
            public void received(final Connection connection, final Object object) {
                if (object instanceof StartSessionRsp) {
                    byte[] gapKey = ((StartSessionRsp) object).getGapKey();

                    // 更新密钥
                    GAPSerialization serialization = (GAPSerialization) getSerialization();
                    // From here on, traffic uses the server's key; clearing the public key is why
                    // connect() must set it again before any later connection.
                    serialization.setAesKey(gapKey);
                    serialization.setPubKey(null);

                    // 登录成功
                    logined = true;

                    // 发送业务请求
                    GAPClient.this.sendTCP(
                            new ConnectBizReq(GAPClient.this.token, GAPClient.this.tokenCreateTime,
                                    GAPClient.this.lastSeq, GAPClient.this.bizType, GAPClient.this.termType));

                    Log.debug(TAG, "received session rsp, send token, date: " + tokenCreateTime);

                } else if (object instanceof ConnectRsp) {
                    ConnectRsp connect = ((ConnectRsp) object);
                    if (connect.getResult() == 0) {

                        // Both values positive means the client was given a stored session, so a
                        // zero result counts as a re-login. Otherwise the server's token is kept,
                        // for example a creation time of 90,500 ms is stored as 90 seconds.
                        if (token > 0 && tokenCreateTime > 0) {
                            // 重连成功
                            listener.onSessionLogin(connect.getToken(), connect.getTokenCreateTime());
                        } else {
                            // 注册成功
                            token = connect.getToken();
                            tokenCreateTime = (int) (connect.getTokenCreateTime().getTime() / 1000L);
                            listener.onSessionRegister(connect.getToken(), connect.getTokenCreateTime());
                        }
                    } else {
                        // 登录失败, 关闭连接
                        listener.onSessionFailed(connect.getResult());
                        // Any nonzero result closes the connection, but only after the listener
                        // has been told.
                        GAPClient.this.close();
                    }
                } else {
                    listener.received(connection, object);
                }
            }

        });

    }

    /**
     * 连接到服务器, 失败可以抛出异常
     */
    public void connect() throws IOException {

        ((GAPSerialization) getSerialization()).setPubKey(pubKey);
        // Name resolution is delegated to the first registered listener; with none registered, the
        // configured host is used as is.
        String host = this.host;
        Listener[] listeners = this.listeners;
        if (listeners.length > 0) {
            host = listeners[0].onDNSLookup(this.host);
        }
        connect(timeout, host, port);
    }

    @Override
    protected long getUpdateSleepTime() {
        // A null config falls back to the base class's sleep time.
        if (gapHubConfig != null) {
            return gapHubConfig.getUpdateSleepTime();
        }
        return super.getUpdateSleepTime();
    }

    @Override
    protected void keepAlive() {
        // Probes only a connected, logged-in session, and only when the base class reports that
        // keep-alive is due.
        if (isConnected() && logined && tcpNeedKeepAlive()) {
            updateReturnTripTime();
        }
    }


    /**
     * These values reach the server only through the next ConnectBizReq, which is built after each
     * StartSessionRsp.
     */
    public void setLastSeq(int lastSeq) {
        this.lastSeq = lastSeq;
    }

    public void setToken(long token) {
        this.token = token;
    }

    public void setTokenCreateTime(int tokenCreateTime) {
        this.tokenCreateTime = tokenCreateTime;
    }
}
