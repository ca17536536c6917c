// Stand-in for React Native's bridge Promise (React Native is not served): the answer a native
// method gives to script.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);

    void reject(Throwable throwable, WritableMap userInfo);

    void reject(String code, String message);
}
