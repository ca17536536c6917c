/*
 * Declares the boolean setting "pdf_to_epub_need_member" in CONFIG, true by default, described as
 * whether PDF to EPUB conversion needs membership; createInstance returns null for either value.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeaturePdfToEpubNeedMember;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeaturePdfToEpubNeedMemberWrapper extends BooleanFeatureWrapper {
    public FeaturePdfToEpubNeedMemberWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "pdf_to_epub_need_member", true, featureClazz, "PDF转EPUB是否需要会员", Groups.CONFIG, false);
    }

    @Override
    protected FeaturePdfToEpubNeedMember createInstance(boolean runtimeValue) {
        return null;
    }
}
