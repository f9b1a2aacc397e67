// Stand-in for React Native (com.facebook.react.bridge): runs no JS; marks an interface whose calls
// would go to JS (see ReactContext.getJSModule).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
