/*
 * Static entry point returning the CFPAnalyticsImpl singleton.
 */
package com.draravan.cfpapp.analytics.core;

public interface CFPAnalyticsAccessor {

    static CFPAnalytics getInstance() {
        return CFPAnalyticsImpl.getInstance();
    }
}
