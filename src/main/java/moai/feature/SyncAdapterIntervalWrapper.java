/*
 * Registers the int feature sync_adapter_interval in the CONFIG group with a default of 21600;
 * initializeIndex does nothing.
 */
package moai.feature;

import com.tencent.calvaza.push.syncadapter.SyncAdapterInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class SyncAdapterIntervalWrapper extends IntFeatureWrapper<SyncAdapterInterval> {
  public SyncAdapterIntervalWrapper(final FeatureStorage storage, final Class cls) {
    super(storage, "sync_adapter_interval", 21600, cls, 0, "SyncAdapter间隔", Groups.CONFIG);
  }

  @Override
  protected final void initializeIndex() {
  }
}
