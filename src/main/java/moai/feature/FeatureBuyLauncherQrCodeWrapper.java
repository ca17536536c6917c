/*
 * Declares the string feature buy_launcher_qr_code in the FEATURE group, whose default is an image
 * address for the purchase QR code.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureBuyLauncherQrCode;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureBuyLauncherQrCodeWrapper extends StringFeatureWrapper<FeatureBuyLauncherQrCode> {
    public FeatureBuyLauncherQrCodeWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "buy_launcher_qr_code", "https://files.example/eink/image/third_generation_qr_code.jpg", cls, 0, "三代墨水屏购买二维码", Groups.FEATURE);
    }

    protected void initializeIndex() {
    }
}
