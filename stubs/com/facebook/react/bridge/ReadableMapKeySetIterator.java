// Stand-in for React Native's bridge ReadableMapKeySetIterator (React Native is not served).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
