// Stand-in for React Native (com.facebook.react.bridge): runs no JS; a module that the bridge looks
// up by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
