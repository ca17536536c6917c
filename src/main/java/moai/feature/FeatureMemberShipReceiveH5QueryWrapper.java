/*
 * Defines the string setting keyed "membership_receive_url_query" in the CONFIG group. Its text
 * starts with "&", the query-pair separator, and writes each colour with "%23", the
 * percent-encoded "#", so "%23ffffff" reads as "#ffffff" once decoded.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureMemberShipReceiveH5QueryWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveH5Query> {
    public FeatureMemberShipReceiveH5QueryWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "membership_receive_url_query", "&isAnimateNavBarBackground=1&isShowNavBarShadow=0&isStatusbarLight=1&isAnimateTitleView=1&navBarTitleColor=%23ffffff&navBarTintColor=%23ffffff&navBarBackgroundColor=%237F000000", signEncodedClass, 0, "领取无限卡的H5 URL的query部分", moai.feature.Groups.CONFIG);
    }
    
    /**
     * No index mappings are registered for this query string.
     */
    @Override
    protected void initializeIndex() {

    }
}
