// Stand-in for the moai framework's monitor FpsMonitor (the maker's, not served): written from the project's callers.
package moai.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;

import java.util.LinkedHashMap;
import java.util.Map;

import moai.monitor.fps.FpsArgs;

/**
 * Watches the main thread's frames with {@link Choreographer}: logs the frame rate of each
 * sample interval, and while a frame is late samples the main thread's stack; when a frame came
 * at least minDropCountToLog frames late, the stacks seen most are logged.
 */
public class FpsMonitor implements Choreographer.FrameCallback {

    private static final String TAG = "FpsMonitor";
    private static final long FRAME_NANOS = 16_666_667L;

    private final FpsArgs args;
    private volatile boolean running;
    private long lastFrameNanos;
    private long sampleStartNanos;
    private int frames;
    private HandlerThread sampler;
    private Handler samplerHandler;
    private final Map<String, Integer> stacks = new LinkedHashMap<>();

    FpsMonitor(FpsArgs args) {
        this.args = args;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        lastFrameNanos = 0;
        frames = 0;
        sampler = new HandlerThread("fps-stack-sampler");
        sampler.start();
        samplerHandler = new Handler(sampler.getLooper());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    Choreographer.getInstance().postFrameCallback(FpsMonitor.this);
                    scheduleSample();
                }
            }
        });
    }

    public void stop() {
        running = false;
        if (sampler != null) {
            sampler.quitSafely();
            sampler = null;
            samplerHandler = null;
        }
    }

    private void scheduleSample() {
        Handler h = samplerHandler;
        if (h == null) {
            return;
        }
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                long last = lastFrameNanos;
                if (last > 0 && System.nanoTime() - last > 2 * FRAME_NANOS) {
                    StringBuilder sb = new StringBuilder();
                    for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
                        sb.append("\tat ").append(e).append('\n');
                    }
                    synchronized (stacks) {
                        String key = sb.toString();
                        Integer n = stacks.get(key);
                        stacks.put(key, n == null ? 1 : n + 1);
                    }
                }
                scheduleSample();
            }
        }, Math.max(1, args.dropStackSampleIntervalMs));
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        if (lastFrameNanos > 0) {
            long dropped = (frameTimeNanos - lastFrameNanos) / FRAME_NANOS - 1;
            if (dropped >= args.minDropCountToLog) {
                logStacks(dropped);
            } else {
                synchronized (stacks) {
                    stacks.clear();
                }
            }
        } else {
            sampleStartNanos = frameTimeNanos;
        }
        lastFrameNanos = frameTimeNanos;
        frames++;
        long elapsed = frameTimeNanos - sampleStartNanos;
        if (elapsed >= args.fpsSampleIntervalMs * 1_000_000L) {
            Log.i(TAG, "fps: " + (frames * 1_000_000_000L / Math.max(1, elapsed)));
            frames = 0;
            sampleStartNanos = frameTimeNanos;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    private void logStacks(long dropped) {
        String top = null;
        int most = 0;
        synchronized (stacks) {
            for (Map.Entry<String, Integer> e : stacks.entrySet()) {
                if (e.getValue() > most) {
                    most = e.getValue();
                    top = e.getKey();
                }
            }
            stacks.clear();
        }
        Log.w(TAG, "dropped " + dropped + " frames" + (top != null ? ", main thread at:\n" + top : ""));
    }
}
