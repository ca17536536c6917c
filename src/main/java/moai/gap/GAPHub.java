/*
 * Keeps one GAPClient session alive and remembers its token, token creation time in seconds and
 * last acknowledged notification sequence across reconnects. start queues connection work on a
 * single-thread scheduler and wires a GAPListener. That listener forwards events to a
 * GAPHubCallback, records new tokens and answers each NotifyReq with a NotifyRsp. A disconnect
 * schedules a periodic task that retries until the client reports connected. Timing values come
 * from GAPHubConfig at construction, and two of them can be changed later through setters.
 */
package moai.gap;

import com.esotericsoftware.minlog.Log;

import java.util.Date;
import java.util.SortedSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import moai.gap.net.Connection;
import moai.gap.packet.NotifyReq;
import moai.gap.packet.NotifyRsp;

public class GAPHub {

    /**
     * Its bytes are handed to the client, which installs them in its serialization before each
     * connect.
     */
    private static final String PUBKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl7nQKOx7qVPyGITJ8SREeZBA26IELzT7W0RURuiV7hg/oSravXEAYvbutflCBXjVCSlGI+cy1sVKIZqpeKRRuqAOfH2YY9BlHMf12atPREI6gazaP7yVHxpVOAFg6keO/7dZk5f1bP9jUNuMHI9LmeUkfU4pxyqU4OAuJBVirvwIDAQAB";
    private static final String TAG = "GAPHub";
    private boolean started = false;

    /**
     * Timing values in milliseconds: 10 minutes is 600,000 and 15 minutes is 900,000; a non-null
     * config in the constructor replaces all four.
     */
    private int keepAliveTCP = (int) TimeUnit.MINUTES.toMillis(10);
    private int timeout = (int) TimeUnit.MINUTES.toMillis(15);
    private int reconnectPeriod = (int) TimeUnit.MINUTES.toMillis(10);
    private int reconnectDelay = (int) TimeUnit.MINUTES.toMillis(1);
    /**
     * Start tasks and reconnect attempts run one at a time on this single thread.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the one pending reconnect task; cleared when the task finds the client connected
     * or when a new reconnect replaces it.
     */
    private ScheduledFuture reconnectFuture = null;

    private GAPClient client;
    /**
     * Copies of the session state, handed to the client on a first start and updated from login,
     * register and notify events.
     */
    private long token;
    private int tokenCreateTime;
    private int lastSeq;

    private void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

    private void reconnect(long delay, final StartCallback callback) {
        // After stop() shuts the scheduler down, no new reconnect is scheduled, since the executor
        // would reject the task.
        if (executorService.isShutdown()) {
            return;
        }
        // A negative delay is clamped to zero, so the first attempt runs at once.
        delay = Math.max(0, delay);
        Log.warn(TAG, "reconnect with delay:" + delay);

        // Cancelling the earlier task keeps at most one reconnect loop alive; cancel(true) may
        // interrupt it mid-attempt.
        if (reconnectFuture != null) {
            Log.warn(TAG, "reconnect with future exist:" + reconnectFuture.hashCode());
            boolean cancel = reconnectFuture.cancel(true);
            reconnectFuture = null;
            Log.warn(TAG, "old reconnect future cancel result:" + cancel);
        }

        // Runs first after delay, then every reconnectPeriod (default 600,000 ms), until a run
        // sees the client connected and cancels itself.
        reconnectFuture = executorService.scheduleAtFixedRate(new Runnable() {
            int times = 0;

            @Override
            public void run() {
                times++;
                Log.warn(TAG, "on reconnect, times:" + times + ",hash:" + hashCode());

                if (client.isConnected()) {
                    if (reconnectFuture != null) {
                        reconnectFuture.cancel(true);
                        reconnectFuture = null;
                        Log.warn(TAG, "close reconnect future");
                    }
                } else {
                    Log.warn(TAG, "reconnecting..");
                    if (callback != null) {
                        callback.onBeginReConnect();
                    }
                    try {
                        // The client gets the latest acknowledged sequence, so the next
                        // ConnectBizReq reports it.
                        client.setLastSeq(lastSeq);
                        client.connect();
                        // Only the first attempt reports a result. For example, start's
                        // reconnect(0, callback) gets one Rec_Suc or Rec_Failed, while later
                        // retries only log. onBeginReConnect still fires on every attempt.
                        if (times == 1 && callback != null) {
                            callback.onResult(StartCallback.Result.Rec_Suc, null);
                        }
                    } catch (Throwable e) {
                        Log.error(TAG, "connect failed. ", e);
                        if (times == 1 && callback != null) {
                            callback.onResult(StartCallback.Result.Rec_Failed, e);
                        }
                    }
                }
            }
        }, delay, reconnectPeriod, TimeUnit.MILLISECONDS);
    }

    /**
     * Bridge from client events to the GAPHubCallback; built once and reused by every start.
     */
    private final GAPClient.GAPListener listener;

    public GAPHub(long token, int tokctime, int lastSeq, short bizType, short terminalType, final GAPHubCallback callback, GAPHubConfig config, String host) {
        if (config != null) {
            keepAliveTCP = config.keepAliveTCP;
            timeout = config.timeout;
            reconnectPeriod = config.reconnectPeriod;
            reconnectDelay = config.reconnectDelay;
        }
        // The client gets a fixed timeout argument of 1000 and port 8080; the config is passed
        // along so the client reads its update sleep time from it.
        client = new GAPClient(1000, host, 8080, PUBKEY.getBytes(), config, bizType, terminalType);
        this.token = token;
        this.tokenCreateTime = tokctime;
        this.lastSeq = lastSeq;


        listener = new GAPClient.GAPListener() {
            @Override
            public void connected(Connection connection) {
                Log.warn(TAG, "connected");
                callback.connected();
            }

            @Override
            public void disconnected(Connection connection) {
                Log.warn(TAG, "disconnected");
                callback.onDisconnect();
                // Every disconnect schedules retries after reconnectDelay (default 60,000 ms) with
                // no start callback, so these retries report no result.
                reconnect(reconnectDelay, null);
            }

            @Override
            public void idle(Connection connection) {
                Log.debug(TAG, "idle");
            }

            @Override
            public void onNetworkError(Throwable throwable) {
                callback.onNetworkError(throwable);
            }

            @Override
            public String onDNSLookup(String domain) {
                return callback.onDNSLookup(domain);
            }

            @Override
            public void onSessionFailed(int res) {
                Log.warn(TAG, "session failed " + res);
                callback.onSessionFailed(res);
            }

            @Override
            public void onSessionLogin(long token, Date tokcreatetime) {
                Log.warn(TAG, "session login, date: " + tokcreatetime);
                // Seconds are stored, for example 90,500 ms becomes 90, and they are kept for the
                // next first-time start, which hands them to the client.
                GAPHub.this.token = token;
                GAPHub.this.tokenCreateTime = (int) (tokcreatetime.getTime() / 1000);
                callback.onSessionLogin(GAPHub.this, token, tokcreatetime);
            }

            @Override
            public void onSessionRegister(long pToken, Date tokenStartTime) {
                Log.warn(TAG, "session register, date: " + tokenStartTime);
                GAPHub.this.token = pToken;
                GAPHub.this.tokenCreateTime = (int) (tokenStartTime.getTime() / 1000);
                callback.onSessionRegister(GAPHub.this, pToken, tokenStartTime);
            }

            @Override
            public void received(Connection connection, Object object) {
                if (object instanceof NotifyReq) {
                    NotifyReq notify = (NotifyReq) object;
                    Log.debug(TAG, String.format("Handling Notify %d", notify.getNotifyData().size()));
                    // Only a positive return advances lastSeq; zero or negative keeps the old
                    // value, and the ack is sent either way, acknowledging that value again.
                    // Objects other than NotifyReq are ignored here.
                    int onNotifySeq = callback.onNotify(GAPHub.this, notify.getNotifyData());
                    if (onNotifySeq > 0) {
                        GAPHub.this.lastSeq = onNotifySeq;
                    }
                    client.sendTCP(new NotifyRsp(lastSeq));
                }
            }
        };
    }

    public void setKeepAliveTCP(int en) {
        this.keepAliveTCP = en;
        // The value is always stored for the next start, but it reaches the client now only if the
        // hub is started and connected.
        if (client != null && client.isConnected() && started) {
            client.setKeepAliveTCP(this.keepAliveTCP);
        }
    }

    public void setTimeout(int en) {
        this.timeout = en;
        // As with keep-alive, an unconnected or unstarted client picks up the new timeout on the
        // next first-time start.
        if (client != null && client.isConnected() && started) {
            client.setTimeout(this.timeout);
        }
    }

    /**
     * Reports start progress: Start_* for a first start, Rec_* for a restart through the reconnect
     * loop.
     */
    public interface StartCallback {
        enum Result {Start_Suc, Start_Failed, Rec_Suc, Rec_Failed}

        void onBeginConnect();

        void onBeginReConnect();

        void onResult(Result result, Throwable e);
    }

    /**
     * Returns false only when already started and connected; true means the work was queued, not
     * that the connection succeeded.
     */
    public boolean start(final StartCallback callback) {
        if (started && client.isConnected()) {
            return false;
        }

        execute(new Runnable() {
            @Override
            public void run() {
                // A first start copies the stored session into the client, starts it, applies
                // timeout and keep-alive, then connects. Start_Suc only means connect() returned
                // without throwing; the session outcome arrives later through GAPHubCallback.
                if (!started) {
                    started = true;
                    Log.warn(TAG, "client start begin ");
                    client.removeListener(listener);
                    client.addListener(listener);
                    client.setToken(GAPHub.this.token);
                    client.setTokenCreateTime(GAPHub.this.tokenCreateTime);
                    client.setLastSeq(GAPHub.this.lastSeq);
                    client.start();

                    client.setTimeout(GAPHub.this.timeout);
                    client.setKeepAliveTCP(keepAliveTCP);
                    Log.debug(TAG, "client start set params ");
                    callback.onBeginConnect();
                    try {
                        client.connect();
                        Log.debug(TAG, "client connect ");
                        callback.onResult(StartCallback.Result.Start_Suc, null);
                    } catch (Throwable e) {
                        Log.error(TAG, "client connect exception", e);
                        callback.onResult(StartCallback.Result.Start_Failed, e);
                    }
                } else {
                    // Already started but not connected: retry at once through the reconnect loop,
                    // which reports Rec_Suc or Rec_Failed to this callback.
                    if (!client.isConnected()) {
                        Log.warn(TAG, "client reconnect on start");
                        reconnect(0, callback);
                    }
                }

            }
        });
        return true;
    }

    public void stop() {
        // Nothing happens unless the client is connected. Otherwise it closes and stops the
        // client, clears started and shuts the scheduler down, after which reconnect() schedules
        // nothing.
        if (client.isConnected()) {
            client.close();
            client.stop();
            started = false;
            executorService.shutdown();
        }
    }


    /**
     * Receives hub events; onNotify returns the sequence to acknowledge, and only a positive value
     * is recorded.
     */
    public interface GAPHubCallback {
        void onSessionFailed(int reason);

        void onSessionLogin(GAPHub hub, long token, Date tokcreatetime);

        void onSessionRegister(GAPHub hub, long pToken, Date tokenStartTime);

        void connected();

        void onDisconnect();

        int onNotify(GAPHub hub, SortedSet<NotifyReq.Notify> data);

        void onNetworkError(Throwable throwable);

        String onDNSLookup(String domain);
    }

    /**
     * Timing values, all in milliseconds. The hub copies the first four in its constructor, so
     * later setter calls on them do not reach it, while the client reads updateSleepTime each time
     * it needs it.
     */
    public static class GAPHubConfig {
        private int keepAliveTCP = (int) TimeUnit.MINUTES.toMillis(10);
        private int timeout = (int) TimeUnit.MINUTES.toMillis(15);
        private int reconnectPeriod = (int) TimeUnit.MINUTES.toMillis(10);
        private int reconnectDelay = (int) TimeUnit.MINUTES.toMillis(1);
        /**
         * Default of 1 second (1,000 ms), returned by GAPClient.getUpdateSleepTime.
         */
        private int updateSleepTime = (int) TimeUnit.SECONDS.toMillis(1);


        public GAPHubConfig(int keepAliveTCP, int timeout, int reconnectPeriod, int reconnectDelay, int updateSleep) {
            this.keepAliveTCP = keepAliveTCP;
            this.timeout = timeout;
            this.reconnectPeriod = reconnectPeriod;
            this.reconnectDelay = reconnectDelay;
            this.updateSleepTime = updateSleep;
        }

        public GAPHubConfig() {
        }

        public int getKeepAliveTCP() {
            return keepAliveTCP;
        }

        public int getReconnectDelay() {
            return reconnectDelay;
        }

        public int getReconnectPeriod() {
            return reconnectPeriod;
        }

        public int getTimeout() {
            return timeout;
        }

        public int getUpdateSleepTime() {
            return updateSleepTime;
        }

        public void setKeepAliveTCP(int keepAliveTCP) {
            this.keepAliveTCP = keepAliveTCP;
        }

        public void setReconnectDelay(int reconnectDelay) {
            this.reconnectDelay = reconnectDelay;
        }

        public void setReconnectPeriod(int reconnectPeriod) {
            this.reconnectPeriod = reconnectPeriod;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setUpdateSleepTime(int updateSleepTime) {
            this.updateSleepTime = updateSleepTime;
        }
    }
}
