package moai.feature;

import com.tencent.calvaza.feature.PowerOffSetting;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * The device's power-off timeout in seconds (WRApplicationContext multiplies it by 1000 for
 * setPowerOffTimeout). The default 259,200 s is the 72 h that SFB sets when the system service binds.
 */
public final class PowerOffSettingWrapper extends IntFeatureWrapper<PowerOffSetting> {

    public PowerOffSettingWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "power_off_setting", 72 * 60 * 60, proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
