/*
 * Declares the boolean setting "osslog_write_file" in CONFIG, false by default and described as
 * writing osslog to a file; createInstance returns null for either value.
 */
package moai.feature;

import com.tencent.calvaza.feature.osslog.FeatureOsslog;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureOsslogWrapper extends BooleanFeatureWrapper {
    public FeatureOsslogWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "osslog_write_file", false, featureClazz, "osslog 写入文件", Groups.CONFIG, false);
    }

    @Override
    protected FeatureOsslog createInstance(boolean runtimeValue) {
        return null;
    }
}
