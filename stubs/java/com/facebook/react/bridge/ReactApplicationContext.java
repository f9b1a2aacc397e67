// Stand-in for React Native (com.facebook.react.bridge): runs no JS; the application-wide React
// context that native modules are made with.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
