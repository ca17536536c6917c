/*
 * Protocol buffer enum that numbers kinds of app or client from 0 to 5, with app_invalid as 0.
 * forNumber maps wire numbers back to constants and returns null for unknown ones. The value map
 * and the verifier both go through forNumber. UNRECOGNIZED represents numbers this enum does not
 * know, and asking it for its number throws.
 */
package com.tencent.wrbus.pb;

public final class AppOuterClass {
  private AppOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum App
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * As the zero value, this is what a field holds when no other value was set.
     */
    app_invalid(0),
    native_app(1),
    html(2),
    rn(3),
    miniprogram(4),
    backend(5),
    UNRECOGNIZED(-1),
    ;

    /**
     * These constants repeat each entry's number for switch statements and must match the
     * constructor arguments above.
     */
    public static final int app_invalid_VALUE = 0;
    public static final int native_app_VALUE = 1;
    public static final int html_VALUE = 2;
    public static final int rn_VALUE = 3;
    public static final int miniprogram_VALUE = 4;
    public static final int backend_VALUE = 5;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static App valueOf(int value) {
      return forNumber(value);
    }

    /**
     * For example, forNumber(5) returns backend, while 6 or any negative number returns null.
     */
    public static App forNumber(int value) {
      switch (value) {
        case 0: return app_invalid;
        case 1: return native_app;
        case 2: return html;
        case 3: return rn;
        case 4: return miniprogram;
        case 5: return backend;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<App>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        App> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<App>() {
            public App findValueByNumber(int number) {
              return App.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return AppVerifier.instance;
    }
    private static final class AppVerifier implements 
         com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier           instance = new AppVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              // Accepts exactly 0 through 5, the numbers forNumber maps to a constant.
              return App.forNumber(number) != null;
            }
          };

    private final int value;

    private App(int value) {
      this.value = value;
    }
  }

}
