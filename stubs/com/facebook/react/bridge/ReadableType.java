// Stand-in for React Native's bridge ReadableType (React Native is not served; a host: plain
// stand-in holding only the bridge's data types that the app's JSON adapters use).
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
