/*
 * Turns the "https_cover" boolean feature in group FEATURE into a picture strategy object.
 * createInstance picks the class that matches the current flag value.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureHttpsPicture;
import com.tencent.calvaza.feature.network.HttpsPicture;
import com.tencent.calvaza.feature.network.OriginalPicture;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureHttpsPictureWrapper extends BooleanFeatureWrapper {
    public FeatureHttpsPictureWrapper(FeatureStorage storage, Class cls) {
        super(storage, "https_cover", false, cls, "Https 封面", Groups.FEATURE, true);
    }

    /**
     * For example, z == true yields an HttpsPicture and z == false yields an OriginalPicture, so
     * the result is never null.
     */
    @Override
    protected FeatureHttpsPicture createInstance(boolean z) {
        if (z) {
            return new HttpsPicture();
        }
        return new OriginalPicture();
    }
}
