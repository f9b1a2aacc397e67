// Stand-in for React Native (com.facebook.react.modules.core): runs no JS; the host's own back
// handling, run when JS does not take a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
