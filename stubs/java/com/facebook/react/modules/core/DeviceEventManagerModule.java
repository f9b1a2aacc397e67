// Stand-in for React Native (com.facebook.react.modules.core): runs no JS; RCTDeviceEventEmitter is
// the JS module that events are emitted to (ReactContext.getJSModule logs and keeps them).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
