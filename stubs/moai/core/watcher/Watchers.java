// Stand-in for the moai framework's Watchers (the maker's, not served): written from the project's callers.
package moai.core.watcher;

import android.util.Log;

import d.c.b.b.WatcherConsumer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's observer bus. A watcher is an interface extending {@link Watcher}; an object that
 * implements some is bound with {@link #bind(Watcher)} and unbound with {@link #unbind(Watcher)}.
 * {@code Watchers.of(SomeWatcher.class)} gives a proxy of that interface: each call on it is
 * passed to every object bound to the interface, on the scheduler that object was bound with
 * (the main thread unless told otherwise). The interface's {@link Config} tunes the delivery.
 */
public final class Watchers {
    private static final String TAG = "Watchers";

    /** Marker of a watcher interface. */
    public interface Watcher {
    }

    /** Which subject carries an interface's calls. */
    public enum Subjects {
        /** Only calls made after binding are delivered. */
        PUBLISH,
        /** A new binder also gets the last call made before it bound. */
        BEHAVIOR,
        /** A new binder also gets every call made before it bound. */
        REPLAY
    }

    /** Delivery settings of a watcher interface. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Config {
        /** Drop calls that a slow watcher cannot take yet, instead of queueing them. */
        boolean backpressureDrop() default false;

        /** A bound watcher gets one call and is then unbound from this interface. */
        boolean once() default false;

        /** When above 0, at most one call (the latest) per this many units of {@link #timeunit()}. */
        long sample() default 0;

        /** The unit of {@link #sample()}. */
        TimeUnit timeunit() default TimeUnit.MILLISECONDS;

        Subjects subject() default Subjects.PUBLISH;
    }

    /** One call made on a proxy. */
    static final class Call {
        final Method method;
        final Object[] args;

        Call(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }
    }

    public static final Watchers instance = new Watchers();

    final Map<Class<? extends Watcher>, WatcherConsumer<Watcher, Subscription>> consumers =
            new ConcurrentHashMap<Class<? extends Watcher>, WatcherConsumer<Watcher, Subscription>>();
    private final Map<Class<? extends Watcher>, Subject<Call, Call>> subjects =
            new ConcurrentHashMap<Class<? extends Watcher>, Subject<Call, Call>>();
    private final Map<Class<?>, Object> proxies = new ConcurrentHashMap<Class<?>, Object>();

    private Watchers() {
    }

    /** Binds every watcher interface the object implements; calls arrive on the main thread. */
    public static void bind(Watcher watcher) {
        bind(watcher, AndroidSchedulers.mainThread());
    }

    /** Binds every watcher interface the object implements; calls arrive on the scheduler. */
    public static void bind(Watcher watcher, Scheduler scheduler) {
        if (watcher == null) {
            return;
        }
        instance.doBind(watcher, scheduler == null ? AndroidSchedulers.mainThread() : scheduler);
    }

    public static void unbind(Watcher watcher) {
        if (watcher == null) {
            return;
        }
        instance.doUnbind(watcher);
    }

    /** The proxy that passes each call to every object bound to the interface. */
    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> watcherClass) {
        Object proxy = instance.proxies.get(watcherClass);
        if (proxy == null) {
            proxy = instance.newProxy(watcherClass);
            instance.proxies.put(watcherClass, proxy);
        }
        return (T) proxy;
    }

    private Object newProxy(final Class<?> watcherClass) {
        if (!watcherClass.isInterface()) {
            throw new IllegalArgumentException(watcherClass + " is not a watcher interface");
        }
        return Proxy.newProxyInstance(watcherClass.getClassLoader(), new Class<?>[]{watcherClass},
                new InvocationHandler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return "Watchers.of(" + watcherClass.getName() + ")";
                            }
                        }
                        subject((Class<? extends Watcher>) watcherClass).onNext(new Call(method, args));
                        return defaultValue(method.getReturnType());
                    }
                });
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }

    private static Config config(Class<?> watcherClass) {
        return watcherClass.getAnnotation(Config.class);
    }

    private synchronized Subject<Call, Call> subject(Class<? extends Watcher> watcherClass) {
        Subject<Call, Call> subject = subjects.get(watcherClass);
        if (subject == null) {
            Config config = config(watcherClass);
            Subject<Call, Call> raw = config != null && config.subject() == Subjects.BEHAVIOR
                    ? BehaviorSubject.<Call>create()
                    : config != null && config.subject() == Subjects.REPLAY ? ReplaySubject.<Call>create() : PublishSubject.<Call>create();
            subject = new SerializedSubject<Call, Call>(raw);
            subjects.put(watcherClass, subject);
        }
        return subject;
    }

    private synchronized WatcherConsumer<Watcher, Subscription> consumer(Class<? extends Watcher> watcherClass) {
        WatcherConsumer<Watcher, Subscription> consumer = consumers.get(watcherClass);
        if (consumer == null) {
            consumer = new WatcherConsumer<Watcher, Subscription>();
            consumers.put(watcherClass, consumer);
        }
        return consumer;
    }

    /** Every interface extending Watcher that the class implements, inherited ones included. */
    @SuppressWarnings("unchecked")
    static List<Class<? extends Watcher>> watcherInterfaces(Class<?> cls) {
        Set<Class<? extends Watcher>> out = new LinkedHashSet<Class<? extends Watcher>>();
        List<Class<?>> todo = new ArrayList<Class<?>>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            todo.add(c);
        }
        while (!todo.isEmpty()) {
            Class<?> c = todo.remove(todo.size() - 1);
            for (Class<?> i : c.getInterfaces()) {
                if (i != Watcher.class && Watcher.class.isAssignableFrom(i)) {
                    out.add((Class<? extends Watcher>) i);
                }
                todo.add(i);
            }
        }
        return new ArrayList<Class<? extends Watcher>>(out);
    }

    private void doBind(final Watcher watcher, Scheduler scheduler) {
        for (final Class<? extends Watcher> watcherClass : watcherInterfaces(watcher.getClass())) {
            final WatcherConsumer<Watcher, Subscription> consumer = consumer(watcherClass);
            synchronized (consumer) {
                if (consumer.contains(watcher)) {
                    continue;
                }
                final Config config = config(watcherClass);
                Observable<Call> calls = subject(watcherClass);
                if (config != null && config.sample() > 0) {
                    calls = calls.sample(config.sample(), config.timeunit());
                }
                calls = config != null && config.backpressureDrop()
                        ? calls.onBackpressureDrop() : calls.onBackpressureBuffer();
                calls = calls.observeOn(scheduler);
                final boolean once = config != null && config.once();
                if (once) {
                    calls = calls.take(1);
                }
                Subscription subscription = calls.subscribe(new Subscriber<Call>() {
                    @Override
                    public void onCompleted() {
                        if (once) {
                            consumer.remove(watcher);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "watcher " + watcherClass.getName() + " stopped", e);
                        consumer.remove(watcher);
                    }

                    @Override
                    public void onNext(Call call) {
                        deliver(watcher, call);
                    }
                });
                if (!subscription.isUnsubscribed()) {
                    consumer.put(watcher, subscription);
                }
            }
        }
    }

    private static void deliver(Watcher watcher, Call call) {
        try {
            Method method = call.method;
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            method.invoke(watcher, call.args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e(TAG, "watcher " + watcher.getClass().getName() + "." + call.method.getName() + " failed", cause);
        } catch (Exception e) {
            Log.e(TAG, "watcher " + watcher.getClass().getName() + "." + call.method.getName() + " failed", e);
        }
    }

    private void doUnbind(Watcher watcher) {
        for (Class<? extends Watcher> watcherClass : watcherInterfaces(watcher.getClass())) {
            WatcherConsumer<Watcher, Subscription> consumer = consumers.get(watcherClass);
            if (consumer == null) {
                continue;
            }
            Subscription subscription = consumer.remove(watcher);
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
    }
}
