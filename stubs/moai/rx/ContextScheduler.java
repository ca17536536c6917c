// Stand-in for the moai framework's ContextScheduler (the maker's, not served): written from the project's callers.
package moai.rx;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import moai.fragment.base.LifeDetection;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * A main-thread scheduler bound to a screen ({@link LifeDetection}): work runs on the main looper
 * only while the screen is still attached to its activity; work that comes due after the screen
 * left is dropped. The screen is held weakly.
 */
public class ContextScheduler extends Scheduler {

    private final WeakReference<LifeDetection> mLife;
    private final Scheduler mMain;

    private ContextScheduler(LifeDetection lifeDetection) {
        mLife = new WeakReference<>(lifeDetection);
        mMain = AndroidSchedulers.from(Looper.getMainLooper());
    }

    public static Scheduler of(LifeDetection lifeDetection) {
        return new ContextScheduler(lifeDetection);
    }

    boolean isAlive() {
        LifeDetection life = mLife.get();
        return life != null && life.isAttachedToActivity();
    }

    @Override
    public Worker createWorker() {
        final Worker inner = mMain.createWorker();
        return new Worker() {
            @Override
            public Subscription schedule(Action0 action) {
                return inner.schedule(guard(action));
            }

            @Override
            public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
                return inner.schedule(guard(action), delayTime, unit);
            }

            @Override
            public void unsubscribe() {
                inner.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return inner.isUnsubscribed();
            }

            private Action0 guard(final Action0 action) {
                return new Action0() {
                    @Override
                    public void call() {
                        if (isAlive()) {
                            action.call();
                        }
                    }
                };
            }
        };
    }
}
