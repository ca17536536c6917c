/*
 * Protocol buffer enum that numbers categories of app monitoring from 0 to 6. forNumber maps a
 * wire number to its constant, or to null for unknown numbers. The value map and the verifier both
 * delegate to forNumber, so protobuf code can look up or range-check numbers. UNRECOGNIZED stands
 * for numbers outside the known set and has no number of its own.
 */
package com.tencent.wrbus.pb;

public final class AppMonitorTypeOuterClass {
  private AppMonitorTypeOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public enum AppMonitorType
      implements com.google.protobuf.Internal.EnumLite {
    app_monitor_type_memory(0),
    app_monitor_type_storage(1),
    app_monitor_type_network(2),
    app_monitor_type_battery(3),
    app_monitor_type_cpu(4),
    app_monitor_type_thread(5),
    app_monitor_type_io(6),
    /**
     * forNumber never returns this constant and getNumber rejects it; the -1 here is only a
     * placeholder inside the enum.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * These constants repeat each entry's number for use in switch statements and must match the
     * constructor arguments above.
     */
    public static final int app_monitor_type_memory_VALUE = 0;
    public static final int app_monitor_type_storage_VALUE = 1;
    public static final int app_monitor_type_network_VALUE = 2;
    public static final int app_monitor_type_battery_VALUE = 3;
    public static final int app_monitor_type_cpu_VALUE = 4;
    public static final int app_monitor_type_thread_VALUE = 5;
    public static final int app_monitor_type_io_VALUE = 6;


    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        // Throws instead of returning -1, so an unknown value can never be written out as if it
        // were a real number.
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static AppMonitorType valueOf(int value) {
      return forNumber(value);
    }

    public static AppMonitorType forNumber(int value) {
      switch (value) {
        case 0: return app_monitor_type_memory;
        case 1: return app_monitor_type_storage;
        case 2: return app_monitor_type_network;
        case 3: return app_monitor_type_battery;
        case 4: return app_monitor_type_cpu;
        case 5: return app_monitor_type_thread;
        case 6: return app_monitor_type_io;
        // For example, forNumber(7) and forNumber(-1) both return null; callers decide how to
        // treat that.
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<AppMonitorType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        AppMonitorType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<AppMonitorType>() {
            public AppMonitorType findValueByNumber(int number) {
              return AppMonitorType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return AppMonitorTypeVerifier.instance;
    }
    private static final class AppMonitorTypeVerifier implements 
         com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier           instance = new AppMonitorTypeVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              // The range check is simply membership in 0–6 through forNumber, so it follows any
              // change to the switch.
              return AppMonitorType.forNumber(number) != null;
            }
          };

    private final int value;

    private AppMonitorType(int value) {
      this.value = value;
    }
  }

}
