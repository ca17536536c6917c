/*
 * Binds a BooleanFeatureWrapper to the key "oss_broad_cast" under Groups.DEBUG and maps its
 * boolean to one of two FeedbackUtils implementations of OssBroadcast.
 */
package moai.feature;

import com.tencent.calvaza.feature.OssBroadcast;
import com.tencent.calvaza.feedback.FeedbackUtils;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class OssBroadcastWrapper extends BooleanFeatureWrapper {

    public OssBroadcastWrapper(FeatureStorage storage, Class klass) {
        super(storage, "oss_broad_cast", false, klass, "Oss广播", Groups.DEBUG, false);
    }

    @Override
    protected OssBroadcast createInstance(boolean useFeature) {
        // Chooses the implementation from the flag: true yields a new OssBroadcastOn, false a new
        // OssBroadcastOff, so a fresh object returns on every call.
        if (useFeature) {
            return new FeedbackUtils.OssBroadcastOn();
        }
        return new FeedbackUtils.OssBroadcastOff();
    }
}
