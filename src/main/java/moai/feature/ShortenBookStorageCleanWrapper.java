/*
 * Exposes a boolean debug switch, stored under "book_storage_clean" with false as its value
 * argument, that decides which ShortenBookStorageClean implementation is built.
 */
package moai.feature;

import com.tencent.calvaza.feature.ShortenBookStorageClean;
import com.tencent.calvaza.feature.ShortenBookStorageCleanOff;
import com.tencent.calvaza.feature.ShortenBookStorageCleanOn;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class ShortenBookStorageCleanWrapper extends BooleanFeatureWrapper {

  public ShortenBookStorageCleanWrapper(final FeatureStorage storage,
                                        Class featureType) {
    super(storage, "book_storage_clean", false, featureType, "清理未阅读书籍数据(间隔5分钟)", Groups.DEBUG, false);
  }

  @Override
  protected ShortenBookStorageClean createInstance(boolean enable) {
    // The flag maps to one of two concrete classes with no other branch, so every boolean yields a
    // non-null instance.
    if (enable) {
      return new ShortenBookStorageCleanOn();
    }
    return new ShortenBookStorageCleanOff();
  }
}
