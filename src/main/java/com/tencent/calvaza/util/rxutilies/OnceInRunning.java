/*
 * RxJava transformer that lets the task for a key run only once per process; later uses of the
 * same key get an empty Observable. An error from the source releases the key so the task can be
 * retried.
 */
package com.tencent.calvaza.util.rxutilies;

import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;

/**
 * 在进程运行期间，同一个task只执行一次
 */

public class OnceInRunning<T> implements Observable.Transformer<T, T> {
   /**
    * Static and shared by every instance; the key is added when call runs, before anyone
    * subscribes.
    */
   private static final Set<String> cache = new HashSet<>();
   private final String key;

   public OnceInRunning(String key) {
      this.key = key;
   }

   @Override
   public Observable<T> call(Observable<T> t) {
      if (cache.contains(key)) {
         return Observable.empty();
      }
      cache.add(key);
      return t.doOnError(new Action1<Throwable>() {
         @Override
         public void call(Throwable throwable) {
            cache.remove(key);
         }
      });
   }
}
