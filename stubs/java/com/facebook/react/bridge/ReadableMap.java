// Stand-in for React Native (com.facebook.react.bridge): runs no JS; a JS object handed to a native
// module (ReactContext.callNativeMethod makes one from a java.util.Map).
package com.facebook.react.bridge;

public interface ReadableMap {
    ReadableMapKeySetIterator keySetIterator();

    ReadableType getType(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    String getString(String name);
}
