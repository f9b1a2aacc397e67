// Stand-in for React Native (com.facebook.react.bridge): runs no JS. It keeps the native modules by
// getName() and calls their @ReactMethods by name as the bridge would (callNativeMethod); calls
// meant for JS modules (e.g. RCTDeviceEventEmitter.emit) are logged and the last one is kept,
// since no JS listens.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private static final String TAG = "ReactContext";

    private final Map<String, NativeModule> mNativeModules = new HashMap<>();
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    private JSCall mLastJSCall;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void registerNativeModule(NativeModule module) {
        // A module whose name is already registered replaces the earlier one. React Native instead
        // throws when a module overrides another unless it sets canOverrideExistingModule.
        mNativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    /**
     * Calls the @ReactMethod {@code methodName} of the module registered as {@code moduleName} on
     * the calling thread. A java.util.Map argument is passed as a ReadableMap.
     */
    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module named " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)
                    || types.length != args.length) {
                continue;
            }
            Object[] values = args.clone();
            for (int i = 0; i < values.length; i++) {
                // Only maps are converted here. The real bridge also turns JS arrays into
                // ReadableArray and functions into Callback or Promise, so any other argument must
                // already have the parameter's type, or invoke throws IllegalArgumentException.
                if (types[i] == ReadableMap.class && values[i] instanceof Map) {
                    values[i] = new MapReadableMap((Map<?, ?>) values[i]);
                }
            }
            try {
                method.invoke(module, values);
                return;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName + " taking " + args.length + " arguments");
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    mLastJSCall = new JSCall(jsInterface.getSimpleName(), method.getName(), args == null ? new Object[0] : args);
                    Log.d(TAG, "No JS listens; dropped " + mLastJSCall);
                    return null;
                });
    }

    /** The last call made to a JS module, or null. */
    public JSCall getLastJSCall() {
        return mLastJSCall;
    }

    /** One call meant for a JS module: e.g. RCTDeviceEventEmitter.emit("onTabSelected", null). */
    public static final class JSCall {
        public final String module;
        public final String method;
        public final List<Object> args;

        JSCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return module + "." + method + args;
        }
    }

    /** A JS object as the bridge hands it over, read from a java.util.Map. */
    private static final class MapReadableMap implements ReadableMap {
        private final Map<?, ?> mMap;

        MapReadableMap(Map<?, ?> map) {
            mMap = map;
        }

        @Override
        public ReadableMapKeySetIterator keySetIterator() {
            Iterator<?> keys = mMap.keySet().iterator();
            return new ReadableMapKeySetIterator() {
                @Override
                public boolean hasNextKey() {
                    return keys.hasNext();
                }

                @Override
                public String nextKey() {
                    return String.valueOf(keys.next());
                }
            };
        }

        @Override
        public ReadableType getType(String name) {
            Object value = mMap.get(name);
            if (value == null) return ReadableType.Null;
            if (value instanceof Boolean) return ReadableType.Boolean;
            if (value instanceof Number) return ReadableType.Number;
            if (value instanceof String) return ReadableType.String;
            if (value instanceof Map) return ReadableType.Map;
            if (value instanceof List || value.getClass().isArray()) return ReadableType.Array;
            throw new IllegalArgumentException("Not a JS value: " + value.getClass());
        }

        @Override
        public boolean getBoolean(String name) {
            return (Boolean) mMap.get(name);
        }

        @Override
        public double getDouble(String name) {
            return ((Number) mMap.get(name)).doubleValue();
        }

        @Override
        public String getString(String name) {
            // A missing key gives null here, and a value of another type throws
            // ClassCastException. React Native's ReadableNativeMap throws NoSuchKeyException and
            // UnexpectedNativeTypeException for these cases.
            return (String) mMap.get(name);
        }
    }
}
