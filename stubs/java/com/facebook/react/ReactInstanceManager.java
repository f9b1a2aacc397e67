// Stand-in for React Native (com.facebook.react): runs no JS. It makes the React context at once,
// with the native modules of every package, follows the host activity, and answers back presses
// as an app with no JS handler would: the activity's default back runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mReactContext;
    private DefaultHardwareBackBtnHandler mBackBtnHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mReactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                mReactContext.registerNativeModule(module);
            }
        }
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        mReactContext.setCurrentActivity(activity);
        mBackBtnHandler = backBtnHandler;
    }

    public void onHostDestroy(Activity activity) {
        if (mReactContext.getCurrentActivity() == activity) {
            mReactContext.setCurrentActivity(null);
            mBackBtnHandler = null;
        }
    }

    /**
     * No JS takes the back press, so the host's default back runs (as JS's default handler would
     * ask for). Returns false when there is no host, so the caller does its own back.
     */
    public boolean onBackPressed() {
        if (mBackBtnHandler == null) {
            return false;
        }
        mBackBtnHandler.invokeDefaultOnBackPressed();
        return true;
    }
}
