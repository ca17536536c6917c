/*
 * Turns preference interfaces into working objects and caches them per interface class. of checks
 * the ConcurrentHashMap first. On a miss, create builds a proxy whose SharedPreferenceHandler is
 * bound to the application context and the interface's PrefGroup name.
 */
package com.tencent.calvaza.prefs;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.preferences.PrefGroup;
import com.tencent.calvaza.preferences.Preference;
import com.tencent.calvaza.preferences.SharedPreferenceHandler;

import java.util.concurrent.ConcurrentHashMap;

import moai.proxy.Reflections;

public class Preferences {
    private static final ConcurrentHashMap<Class, Preference> instances = new ConcurrentHashMap<>();

    private static <T extends Preference> T create(Class<T> cls) {
        new StringBuilder("Preferences create start:").append(cls.getSimpleName());
        // cls must carry PrefGroup; otherwise getAnnotation returns null and calling value()
        // throws a NullPointerException.
        return (T) Reflections.proxy(cls, new SharedPreferenceHandler(WRApplicationContext.sharedInstance(), cls.getAnnotation(PrefGroup.class).value()));
    }

    public static <T extends Preference> T of(Class<T> cls) {
        T cached = (T) instances.get(cls);
        if (cached != null) {
            return cached;
        }
        T created = (T) create(cls);
        instances.putIfAbsent(cls, created);
        return created;
    }
}
