/*
 * Declares the boolean feature can_delete_default_inventory in the DEBUG group, off by default,
 * labelled as whether the default book list may be deleted.
 */
package moai.feature;

import com.tencent.calvaza.feature.CanDeleteDefaultInventory;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class CanDeleteDefaultInventoryWrapper extends BooleanFeatureWrapper {
    public CanDeleteDefaultInventoryWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "can_delete_default_inventory", false, cls, "能否删除默认书单", Groups.DEBUG, false);
    }

    protected CanDeleteDefaultInventory createInstance(boolean value) {
        return null;
    }
}
