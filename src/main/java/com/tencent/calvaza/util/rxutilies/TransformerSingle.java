/*
 * RxJava transformer that passes the source through only the first time a non-empty key is seen in
 * this process; later calls with that key get an empty Observable. Unlike OnceInRunning, an error
 * does not release the key.
 */
package com.tencent.calvaza.util.rxutilies;

import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import rx.Observable;

/**
 * 单例模式使用
 * 可用于只执行一次的情况
 */

public class TransformerSingle<T> implements Observable.Transformer<T, T> {
   private String key;
   /**
    * Unknown keys load as false, meaning not yet run; no expiry or size limit is set.
    */
   private static final LoadingCache<String, Boolean> cache = CacheBuilder.newBuilder()
           .build(new CacheLoader<String, Boolean>() {
              @Override
              public Boolean load(String s) throws Exception {
                 return false;
              }
           });

   public TransformerSingle(String key) {
      this.key = key;
   }

   @Override
   public Observable<T> call(Observable<T> t) {
      if (!Strings.isNullOrEmpty(key) && cache.getUnchecked(key)) {
         return Observable.empty();
      }
      // The key is marked before the source is subscribed, so it counts as used even if the
      // returned Observable never runs.
      cache.put(key, true);
      return t;
   }
}
