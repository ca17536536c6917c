/*
 * Maps four login notification codes, 0 through 3, to enum constants and back for the protobuf
 * lite runtime. forNumber holds the only lookup table; valueOf, internalValueMap and
 * LoginNotifyTypeVerifier all delegate to it. Any wire number outside 0 to 3 is unknown: forNumber
 * returns null for it, and UNRECOGNIZED is the constant that stands for it.
 */
package com.tencent.wrbus.pb;

public final class LoginNotifyTypeOuterClass {
  private LoginNotifyTypeOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum LoginNotifyType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>normal_login = 0;</code>
     */
    normal_login(0),
    /**
     * <code>new_login = 1;</code>
     */
    new_login(1),
    /**
     * <code>weekback_login = 2;</code>
     */
    weekback_login(2),
    /**
     * <code>monthback_login = 3;</code>
     */
    monthback_login(3),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>normal_login = 0;</code>
     */
    public static final int normal_login_VALUE = 0;
    /**
     * <code>new_login = 1;</code>
     */
    public static final int new_login_VALUE = 1;
    /**
     * <code>weekback_login = 2;</code>
     */
    public static final int weekback_login_VALUE = 2;
    /**
     * <code>monthback_login = 3;</code>
     */
    public static final int monthback_login_VALUE = 3;


    @java.lang.Override
    public final int getNumber() {
      // UNRECOGNIZED's -1 is not a code, so it throws rather than being returned. For example,
      // weekback_login gives 2.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static LoginNotifyType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for anything but 0 to 3; for example, forNumber(4) is null, never UNRECOGNIZED.
     */
    public static LoginNotifyType forNumber(int value) {
      switch (value) {
        case 0: return normal_login;
        case 1: return new_login;
        case 2: return weekback_login;
        case 3: return monthback_login;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<LoginNotifyType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        LoginNotifyType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<LoginNotifyType>() {
            @java.lang.Override
            public LoginNotifyType findValueByNumber(int number) {
              return LoginNotifyType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return LoginNotifyTypeVerifier.INSTANCE;
    }

    /**
     * A wire number is in range only when forNumber finds a constant: isInRange(3) is true,
     * isInRange(4) is false.
     */
    private static final class LoginNotifyTypeVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new LoginNotifyTypeVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              return LoginNotifyType.forNumber(number) != null;
            }
          };

    /**
     * Wire number given to each constant by the private constructor; getNumber returns it after
     * the UNRECOGNIZED check.
     */
    private final int value;

    private LoginNotifyType(int value) {
      this.value = value;
    }

  }

}
