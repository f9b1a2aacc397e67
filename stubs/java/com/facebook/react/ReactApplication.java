// Stand-in for React Native (com.facebook.react): runs no JS; the Application that hosts React
// Native hands out its ReactNativeHost through this interface.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
