// Stand-in for the moai framework's DeviceInfo (the maker's, not served): written from the project's callers.
package moai.core.utilities.deviceutil;

/** What {@link Devices#getDeviceInfos} read of this device (Build fields, Android id). */
public class DeviceInfo {
    public String BRAND;
    public String MODEL;
    public String MANUFACTURER;
    public String DEVICE;
    public String PRODUCT;
    /** Android version name, e.g. "15". */
    public String releaseVersion;
    /** SDK level, e.g. 35. */
    public int sdkIntVersion;
    /** The legacy device id: an MD5 of the Android id and the build fingerprint. */
    public String APP_DEVICE_ID;

    @Override
    public String toString() {
        return BRAND + " " + MODEL + " Android " + releaseVersion + " (" + sdkIntVersion + ")";
    }
}
