/*
 * Keeps one shared plugin instance per plugin class in a Guava LoadingCache, created on first
 * request by Reflections.defaults and handed out cast to the requested type by of. Group gathers
 * the plugin classes of one family in insertion order, together with their shared instances and a
 * map from each instance's id to its class. The static elements group holds ExtendTag plugins;
 * addTagPlugin adds a tag class there and also registers its instance with Tags. register stores
 * the cached instance for a class back into the cache, creating it first if absent.
 */
package com.tencent.calvaza.reader;

import android.util.SparseArray;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;
import com.tencent.calvaza.reader.parser.epub.Tags;

import java.util.LinkedList;

import javax.annotation.Nonnull;

import moai.proxy.Reflections;

public class WTPlugin {

    private static final LoadingCache<Class<? extends WeTeXPlugin>, WeTeXPlugin> sInstance =
            CacheBuilder.newBuilder()
                    .build(new CacheLoader<Class<? extends WeTeXPlugin>, WeTeXPlugin>() {
                        @Override
                        public WeTeXPlugin load(@Nonnull Class<? extends WeTeXPlugin> key) throws Exception {
                            return Reflections.defaults(key);
                        }
                    });

    protected static final Group<ExtendTag> elements = Group.create(ExtendTag.class);

    public interface WeTeXPlugin {
        int getId();
    }

    public static class Group<T extends WeTeXPlugin> {
        private final Class<T> parameterizedType;

        private final LinkedList<Class<T>> types = new LinkedList<>();
        private final LinkedList<T> instances = new LinkedList<>();
        private final SparseArray<Class<T>> typesMap = new SparseArray<>();


        public Group(Class<T> parameterizedType) {
            this.parameterizedType = parameterizedType;
        }

        public static <T extends WeTeXPlugin> Group<T> create(Class<T> type) {
            return new Group<>(type);
        }

        public T add(Class<? extends T> type) {
            Class<T> castType = parameterizedType.getClass().cast(type);
            types.add(castType);
            T instance = of(castType);
            instances.add(instance);
            // If two added plugins report the same id, the later class replaces the earlier one in
            // this map, while both stay in types and instances.
            typesMap.put(instance.getId(), castType);
            return instance;
        }

        /**
         * Returns null for an id no added plugin reported.
         */
        public Class<T> get(int id) {
            return typesMap.get(id);
        }

        /**
         * Hands out the live list, so changes made by callers are seen by every later reader.
         */
        public LinkedList<T> instances() {
            return instances;
        }

        public LinkedList<Class<T>> types() {
            return types;
        }
    }


    protected static void addTagPlugin(Class<? extends ExtendTag> tagType) {
        ExtendTag tag = elements.add(tagType);
        Tags.get().register(tag);
    }


    public static LinkedList<ExtendTag> extendTags() {
        return elements.instances();
    }


    public static <T extends WeTeXPlugin> T of(Class<T> key) {
        // getUnchecked wraps an exception thrown while creating the instance in an unchecked
        // exception instead of a checked one.
        return key.cast(sInstance.getUnchecked(key));
    }

    /**
     * put the plugin instance of the given type into the plugin cache
     *
     * @param key   plugin type
     * @param <T>   plugin type
     */
    public static <T extends WeTeXPlugin> void register(Class<T> key) {
        sInstance.put(key, of(key));
    }


}
