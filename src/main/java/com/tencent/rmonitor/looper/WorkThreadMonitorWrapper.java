/*
 * Keeps a registry of worker Loopers, with the thread names they were registered under, and runs
 * an ImportantThreadMonitor on each only while the work_thread_lag plugin is running. The
 * singleton listens for plugin results: a successful start starts monitors for every recorded
 * Looper, and a successful stop stops them and empties the registry. startMonitor records a Looper
 * even while the plugin is stopped, so the next start picks it up, and stopMonitor removes one.
 * Per-thread config and a random sampling roll decide whether a recorded Looper actually gets a
 * monitor.
 */
package com.tencent.rmonitor.looper;

import android.os.Looper;

import com.tencent.rmonitor.base.config.ConfigProxy;
import com.tencent.rmonitor.base.config.data.RPluginConfig;
import com.tencent.rmonitor.base.config.data.WorkThreadLagConfig;
import com.tencent.rmonitor.base.plugin.listener.IPluginStateListener;
import com.tencent.rmonitor.base.plugin.listener.ListenerManager;
import com.tencent.rmonitor.common.logger.Logger;
import com.tencent.rmonitor.looper.provider.LagParam;

import java.util.ArrayList;

public class WorkThreadMonitorWrapper implements IPluginStateListener {

    private final static String TAG = "RMonitor_looper_WorkThread";

    /**
     * This field is volatile so that a state change written on one thread is seen by startMonitor
     * on another.
     */
    private volatile boolean running = false;

    private static class WorkThreadMonitorData {

        final Looper looper;

        final String threadName;

        /**
         * It stays null until the sampling roll in start succeeds, and a non-null value turns
         * further start calls for this entry into no-ops.
         */
        volatile ImportantThreadMonitor monitor = null;

        public WorkThreadMonitorData(Looper looper, String threadName) {
            this.looper = looper;
            this.threadName = threadName;
        }
    }

    private final ArrayList<WorkThreadMonitorData> monitorDataList = new ArrayList<>();

    protected WorkThreadMonitorWrapper() {
        ListenerManager.pluginStateListener.addListener(this);

        final WorkThreadMonitor monitor = WorkThreadMonitor.getMonitor();
        // Seeds the state from the current plugin monitor, where a null monitor counts as not
        // running.
        running =  monitor != null && monitor.isRunning();

        Logger.INSTANCE.i(TAG, "init isMonitorRunning: " + running);
    }

    private static class Holder {
        /**
         * The JVM creates this on the first getInstance call, through class initialization, which
         * runs the constructor exactly once even under concurrent calls.
         */
        public static final WorkThreadMonitorWrapper instance = new WorkThreadMonitorWrapper();
    }

    public static WorkThreadMonitorWrapper getInstance() {
        return Holder.instance;
    }

    protected void changeRunningState(boolean newState) {
        // A repeated notification with the same state returns here, so startAll or stopAll runs
        // only on a real transition.
        if (running == newState) {
            return;
        }

        Logger.INSTANCE.d(TAG, "changeRunningState, from [" + running + "] to [" + newState + "]");

        running = newState;

        if (running) {
            startAll();
        } else {
            stopAll();
        }
    }

    protected LagParam createLagParam(WorkThreadLagConfig.ConfigForSingleThread config) {
        LagParam result = new LagParam();
        result.eventSampleRatio = config.eventSampleRatio;
        result.threshold = config.lagThreshold;
        result.collectStackIntervalInMs = config.stackInterval;
        result.maxCollectStackDurationInMs = config.maxStackDuration;

        return result;
    }

    protected WorkThreadLagConfig.ConfigForSingleThread getConfig(String threadName) {
        RPluginConfig pluginConfig = ConfigProxy.INSTANCE.getConfig().getPluginConfig(158).config;
        // instanceof is false for null, so a missing or differently typed plugin config gives
        // null, which callers treat as the thread not being configured.
        WorkThreadLagConfig config = (pluginConfig instanceof WorkThreadLagConfig)
                ? ((WorkThreadLagConfig) pluginConfig) : null;
        if (config == null) {
            return null;
        }

        return config.getConfigForSingleThread(threadName);
    }

    /**
     * Loopers are compared by identity, and this method takes no lock itself, so both of its
     * callers hold the monitorDataList lock.
     */
    private WorkThreadMonitorData findData(Looper looper) {
        WorkThreadMonitorData data = null;
        for (WorkThreadMonitorData item : monitorDataList) {
            if (item.looper == looper) {
                data = item;
                break;
            }
        }

        return data;
    }

    private WorkThreadMonitorData removeData(Looper looper) {
        synchronized (monitorDataList) {
            WorkThreadMonitorData data = findData(looper);
            if (data != null) {
                monitorDataList.remove(data);
            }

            return data;
        }
    }

    private WorkThreadMonitorData getOrCreateData(Looper looper, String threadName) {
        synchronized (monitorDataList) {
            WorkThreadMonitorData data = findData(looper);
            // Registering the same Looper again keeps the first entry and its original thread
            // name.
            if (data == null) {
                data = new WorkThreadMonitorData(looper, threadName);
                monitorDataList.add(data);
            }

            return data;
        }
    }

    @Override
    public void onStartResult(String pluginName, int resultCode, String reason) {
        // Only a successful result (code 0) for this plugin changes state, and results from other
        // plugins are ignored.
        if ("work_thread_lag".equals(pluginName) && resultCode == 0) {
            changeRunningState(true);
        }
    }

    @Override
    public void onStopResult(String pluginName, int resultCode, String reason) {
        if ("work_thread_lag".equals(pluginName) && resultCode == 0) {
            changeRunningState(false);
        }
    }

    protected void start(WorkThreadMonitorData data) {
        if (data == null || data.monitor != null) {
            return;
        }

        WorkThreadLagConfig.ConfigForSingleThread config = getConfig(data.threadName);
        // Config is re-read at start time rather than stored, so the current plugin settings
        // apply.
        if (config == null) {
            return;
        }
        // With sampleRatio 0.3, a roll of 0.25 starts a monitor and a roll of 0.4 does not. A miss
        // leaves monitor null, so the next startAll rolls again for this entry.
        if (Math.random() < config.sampleRatio) {
            ImportantThreadMonitor monitor = new ImportantThreadMonitor(data.looper, createLagParam(config));
            monitor.start();
            data.monitor = monitor;

            Logger.INSTANCE.i(TAG, "start monitor looper[" + data.looper + "]");
        } else {
            Logger.INSTANCE.i(TAG, "start monitor looper[" + data.looper + "] fail for not hit sampling.");
        }
    }

    protected void startAll() {
        ArrayList<WorkThreadMonitorData> oldCopy;
        synchronized (monitorDataList) {
            // Looping over a snapshot means the lock is not held while monitors start, and
            // concurrent registration cannot disturb the iteration.
            oldCopy = new ArrayList<>(monitorDataList);
        }

        for (WorkThreadMonitorData data : oldCopy) {
            start(data);
        }
    }

    public void startMonitor(Looper looper, String threadName) {
        if (looper == null) {
            Logger.INSTANCE.e(TAG, "monitor fail for looper is null");
            return;
        }

        WorkThreadLagConfig.ConfigForSingleThread config = getConfig(threadName);
        if (config == null) {
            Logger.INSTANCE.e(TAG, "monitor fail for " + threadName + " invalid.");
            return;
        }

        // The entry is recorded before the running check, so a Looper registered while the plugin
        // is stopped gets started later by startAll.
        WorkThreadMonitorData data = getOrCreateData(looper, threadName);

        if (running) {
            start(data);
        } else {
            Logger.INSTANCE.i(TAG, "startMonitor looper[" + looper + "] wait monitor to run.");
        }
    }

    protected void stop(WorkThreadMonitorData data) {

        ImportantThreadMonitor monitor = (data == null) ? null : data.monitor;
        if (monitor != null) {
            monitor.stop();

            Logger.INSTANCE.i(TAG, "stop monitor looper[" + ((data == null) ? "" : data.looper) + "]");
        }
    }

    protected void stopAll() {
        ArrayList<WorkThreadMonitorData> oldCopy;
        synchronized (monitorDataList) {
            oldCopy = new ArrayList<>(monitorDataList);
            // Clearing drops every registration, so after a stop each Looper must be passed to
            // startMonitor again before the next start will monitor it.
            monitorDataList.clear();
        }

        for (WorkThreadMonitorData data : oldCopy) {
            stop(data);
        }
    }

    public void stopMonitor(Looper looper) {
        if (looper == null) {
            return;
        }

        // Removing the entry first means a later startAll cannot restart this Looper.
        WorkThreadMonitorData data = removeData(looper);
        if (data != null) {
            stop(data);
        }
    }
}
