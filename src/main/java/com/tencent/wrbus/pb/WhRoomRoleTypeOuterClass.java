/*
 * Defines the WhRoomRoleType enum, pairing the numbers 0, 1 and 2 with three role constants plus
 * an UNRECOGNIZED sentinel. Lookup by number runs only through forNumber, which the deprecated
 * valueOf, the shared value map and the verifier all call. Adding a role therefore means adding a
 * constant, a _VALUE field and a switch case. getNumber gives the reverse mapping.
 */
package com.tencent.wrbus.pb;

public final class WhRoomRoleTypeOuterClass {
  private WhRoomRoleTypeOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum WhRoomRoleType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>listener = 0;</code>
     */
    listener(0),
    /**
     * <code>podcaster = 1;</code>
     */
    podcaster(1),
    /**
     * <code>host = 2;</code>
     */
    host(2),
    /**
     * The -1 given here is never matched by forNumber, so numeric lookup cannot reach this
     * constant.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>listener = 0;</code>
     */
    public static final int listener_VALUE = 0;
    /**
     * <code>podcaster = 1;</code>
     */
    public static final int podcaster_VALUE = 1;
    /**
     * <code>host = 2;</code>
     */
    public static final int host_VALUE = 2;


    @Override
    public final int getNumber() {
      // Throws instead of returning -1, since -1 would map back to null through forNumber.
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
    public static WhRoomRoleType valueOf(int value) {
      return forNumber(value);
    }

    public static WhRoomRoleType forNumber(int value) {
      switch (value) {
        case 0: return listener;
        case 1: return podcaster;
        case 2: return host;
        // Numbers outside 0..2 give null; forNumber(3) is null, not UNRECOGNIZED.
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<WhRoomRoleType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WhRoomRoleType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WhRoomRoleType>() {
            @Override
            public WhRoomRoleType findValueByNumber(int number) {
              return WhRoomRoleType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return WhRoomRoleTypeVerifier.instance;
    }
    private static final class WhRoomRoleTypeVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
      static final com.google.protobuf.Internal.EnumVerifier instance =
        new WhRoomRoleTypeVerifier();
      @Override
      public boolean isInRange(int number) {
        return WhRoomRoleType.forNumber(number) != null;
      }
    };

    /**
     * Set once by the constructor; listener stores 0 and host stores 2.
     */
    private final int value;

    private WhRoomRoleType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:WhRoomRoleType)
  }


}
