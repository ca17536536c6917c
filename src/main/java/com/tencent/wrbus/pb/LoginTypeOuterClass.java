/*
 * Maps four login type codes, 0 through 3, to enum constants and back for the protobuf lite
 * runtime. Every path from a number to a constant (valueOf, internalValueMap and
 * LoginTypeVerifier) ends in forNumber, so that switch alone decides which numbers are known.
 * UNRECOGNIZED covers all other wire numbers, and getNumber throws for it instead of returning its
 * -1.
 */
package com.tencent.wrbus.pb;

public final class LoginTypeOuterClass {
  private LoginTypeOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum LoginType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>login_type_normal_login = 0;</code>
     */
    login_type_normal_login(0),
    /**
     * <code>login_type_new_login = 1;</code>
     */
    login_type_new_login(1),
    /**
     * <code>login_type_weekback_login = 2;</code>
     */
    login_type_weekback_login(2),
    /**
     * <code>login_type_monthback_login = 3;</code>
     */
    login_type_monthback_login(3),
    /**
     * Not produced by forNumber, which gives null for unknown numbers; it is only a constant
     * callers can substitute for that null.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>login_type_normal_login = 0;</code>
     */
    public static final int login_type_normal_login_VALUE = 0;
    /**
     * <code>login_type_new_login = 1;</code>
     */
    public static final int login_type_new_login_VALUE = 1;
    /**
     * <code>login_type_weekback_login = 2;</code>
     */
    public static final int login_type_weekback_login_VALUE = 2;
    /**
     * <code>login_type_monthback_login = 3;</code>
     */
    public static final int login_type_monthback_login_VALUE = 3;


    @java.lang.Override
    public final int getNumber() {
      // For example, login_type_monthback_login gives 3, while UNRECOGNIZED throws
      // IllegalArgumentException.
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
    public static LoginType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Numbers 0 to 3 map in order to the four constants; any other number, such as 4 or -1, gives
     * null.
     */
    public static LoginType forNumber(int value) {
      switch (value) {
        case 0: return login_type_normal_login;
        case 1: return login_type_new_login;
        case 2: return login_type_weekback_login;
        case 3: return login_type_monthback_login;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<LoginType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        LoginType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<LoginType>() {
            @java.lang.Override
            public LoginType findValueByNumber(int number) {
              return LoginType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return LoginTypeVerifier.INSTANCE;
    }

    /**
     * Returns true only where forNumber finds a constant, so isInRange(0) through isInRange(3) are
     * true and isInRange(4) is false.
     */
    private static final class LoginTypeVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new LoginTypeVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              return LoginType.forNumber(number) != null;
            }
          };

    /**
     * Fixed at construction; UNRECOGNIZED stores -1, which getNumber never exposes.
     */
    private final int value;

    private LoginType(int value) {
      this.value = value;
    }

  }

}
