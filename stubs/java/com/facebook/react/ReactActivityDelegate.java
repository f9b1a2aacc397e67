// Stand-in for React Native (com.facebook.react): runs no JS; does a ReactActivity's work: shows a
// root view for the main component (if any) and keeps the instance manager's host activity.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactRootView mReactRootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            mReactRootView = new ReactRootView(mActivity);
            mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), mMainComponentName, getLaunchOptions());
            mActivity.setContentView(mReactRootView);
        }
    }

    protected void onResume() {
        // Unlike React Native, whose delegate resumes the instance manager only when the host
        // already has one, this stub's getReactInstanceManager makes one on first call.
        getReactNativeHost().getReactInstanceManager().onHostResume(mActivity, (DefaultHardwareBackBtnHandler) mActivity);
    }

    protected void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        getReactNativeHost().getReactInstanceManager().onHostDestroy(mActivity);
    }

    public boolean onBackPressed() {
        return getReactNativeHost().getReactInstanceManager().onBackPressed();
    }
}
