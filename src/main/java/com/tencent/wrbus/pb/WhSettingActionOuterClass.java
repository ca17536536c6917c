/*
 * Defines the WhSettingAction enum with three constants numbered 0 to 2 and an UNRECOGNIZED
 * sentinel, along with the lookups that convert between those numbers and the constants. forNumber
 * is the one switch that decides which numbers are valid. valueOf, the value map's
 * findValueByNumber and the verifier's isInRange each forward to it and add no rules of their own.
 */
package com.tencent.wrbus.pb;

public final class WhSettingActionOuterClass {
  private WhSettingActionOuterClass() {}
  /**
   * Empty body, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum WhSettingAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>darkmode = 0;</code>
     */
    darkmode(0),
    /**
     * <code>testflight = 1;</code>
     */
    testflight(1),
    /**
     * <code>setting_push_type = 2;</code>
     */
    setting_push_type(2),
    /**
     * Carries -1 as its stored value, which no switch case covers.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>darkmode = 0;</code>
     */
    public static final int darkmode_VALUE = 0;
    /**
     * <code>testflight = 1;</code>
     */
    public static final int testflight_VALUE = 1;
    /**
     * <code>setting_push_type = 2;</code>
     */
    public static final int setting_push_type_VALUE = 2;


    @Override
    public final int getNumber() {
      // Compares by identity, which suffices because enum constants are singletons; every other
      // constant returns its stored number.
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
    public static WhSettingAction valueOf(int value) {
      return forNumber(value);
    }

    /**
     * For example, forNumber(1) returns testflight and forNumber(5) returns null; the same null
     * flows out of valueOf and findValueByNumber.
     */
    public static WhSettingAction forNumber(int value) {
      switch (value) {
        case 0: return darkmode;
        case 1: return testflight;
        case 2: return setting_push_type;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhSettingAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhSettingAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhSettingAction>() {
            @Override
            public WhSettingAction findValueByNumber(int number) {
              return WhSettingAction.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhSettingActionVerifier.instance;
    }
    private static final class WhSettingActionVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
      /**
       * Created once when the nested class is first loaded and returned on every
       * internalGetVerifier call.
       */
      static final com.google.protobuf.Internal.EnumVerifier instance =
        new WhSettingActionVerifier();
      @Override
      public boolean isInRange(int number) {
        return WhSettingAction.forNumber(number) != null;
      }
    };

    private final int value;

    private WhSettingAction(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WhSettingAction)
  }


}
