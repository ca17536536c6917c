// Stand-in for the device-id SDK's IdSupplier (not served): the device's advertising identifiers.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    void shutDown();
}
