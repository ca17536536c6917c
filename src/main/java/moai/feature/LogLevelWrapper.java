package moai.feature;

import com.tencent.calvaza.feature.network.LogLevel;
import com.tencent.calvaza.feature.network.VerboseLogOff;
import com.tencent.calvaza.feature.network.VerboseLogOn;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * The HTTP log level: true builds VerboseLogOn (BODY), false builds VerboseLogOff (BASIC).
 * A debug switch, off by default.
 */
public final class LogLevelWrapper extends BooleanFeatureWrapper {

    public LogLevelWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "log_level", false, proxy, "",
                Groups.DEBUG, false);
    }

    @Override
    protected LogLevel createInstance(boolean value) {
        if (value) {
            return new VerboseLogOn();
        } else {
            return new VerboseLogOff();
        }
    }
}
