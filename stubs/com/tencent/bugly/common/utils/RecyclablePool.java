// Stand-in for the crash reporter's RecyclablePool (the maker's SDK, not served): a bounded pool of
// reusable objects. obtain gives a pooled instance or a new one (made through the no-argument
// constructor; null if that fails); recycle resets an instance and keeps it while there is room.
package com.tencent.bugly.common.utils;

import java.util.ArrayDeque;

public class RecyclablePool {
    public abstract static class Recyclable {
        public abstract void reset();
    }

    private final Class<? extends Recyclable> clazz;
    private final int capacity;
    private final ArrayDeque<Recyclable> free = new ArrayDeque<>();

    public RecyclablePool(Class<? extends Recyclable> clazz, int capacity) {
        this.clazz = clazz;
        this.capacity = capacity;
    }

    public synchronized Recyclable obtain(Class<? extends Recyclable> type) {
        Recyclable item = free.poll();
        if (item != null) {
            return item;
        }
        try {
            Class<? extends Recyclable> c = type != null ? type : clazz;
            java.lang.reflect.Constructor<? extends Recyclable> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public synchronized void recycle(Recyclable item) {
        if (item == null) {
            return;
        }
        item.reset();
        if (free.size() < capacity && !free.contains(item)) {
            free.push(item);
        }
    }
}
