/*
 * Holds a protobuf enum with a single defined code, 0, plus UNRECOGNIZED for any other wire
 * number. forNumber maps numbers to constants, and valueOf, the value map and the verifier all go
 * through it. getNumber turns a constant back into its number but throws for UNRECOGNIZED.
 */
package com.tencent.wrbus.pb;

public final class IssueTypeOuterClass {
  private IssueTypeOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum IssueType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>issue_type_net_connect_failed = 0;</code>
     */
    issue_type_net_connect_failed(0),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>issue_type_net_connect_failed = 0;</code>
     */
    public static final int issue_type_net_connect_failed_VALUE = 0;


    @java.lang.Override
    public final int getNumber() {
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
    public static IssueType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Only 0 resolves; every other number returns null, including the -1 that UNRECOGNIZED stores.
     */
    public static IssueType forNumber(int value) {
      switch (value) {
        case 0: return issue_type_net_connect_failed;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<IssueType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        IssueType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<IssueType>() {
            @java.lang.Override
            public IssueType findValueByNumber(int number) {
              return IssueType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return IssueTypeVerifier.INSTANCE;
    }

    /**
     * Because it tests forNumber for null, isInRange(0) is true and isInRange is false for any
     * other number.
     */
    private static final class IssueTypeVerifier implements 
         com.google.protobuf.Internal.EnumVerifier { 
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new IssueTypeVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              return IssueType.forNumber(number) != null;
            }
          };

    /**
     * Set once per constant by the private constructor; UNRECOGNIZED holds -1.
     */
    private final int value;

    private IssueType(int value) {
      this.value = value;
    }

  }

}
