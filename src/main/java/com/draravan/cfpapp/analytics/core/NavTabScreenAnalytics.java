/*
 * Implementations log their own analytics events when logAnalyticEvents is called.
 */
package com.draravan.cfpapp.analytics.core;

public interface NavTabScreenAnalytics {
    void logAnalyticEvents();
}
