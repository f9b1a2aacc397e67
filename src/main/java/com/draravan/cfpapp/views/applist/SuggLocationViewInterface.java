/*
 * Lets a view react to a new location permission state value.
 */
package com.draravan.cfpapp.views.applist;

interface SuggLocationViewInterface {
    void updateViewForLocationPermissionState(@LocationPermissionStateMachine.State int state);
}
