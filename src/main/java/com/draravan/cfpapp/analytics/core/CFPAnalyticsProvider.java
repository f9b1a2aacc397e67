/*
 * Base class for analytics providers. It takes on the whole CFPAnalytics contract without
 * implementing any of it, and adds two helpers that turn a Role or a boolean into label strings
 * from CFPAnalyticsConstants. Because it is package-private, providers must live in this package.
 */
package com.draravan.cfpapp.analytics.core;

import com.draravan.cfpapp.views.roleSelection.Role;

abstract class CFPAnalyticsProvider implements CFPAnalytics {

    /**
     * STUDENT maps to Student, RECRUITER to Recruiter, and any other constant to None. A null role
     * throws NullPointerException at the switch.
     */
    String getRoleAsString(Role appCurrentRole){
        String parameterValue;
        switch (appCurrentRole){
            case STUDENT:
                parameterValue = CFPAnalyticsConstants.USER_TYPE_STUDENT;
                break;
            case RECRUITER:
                parameterValue = CFPAnalyticsConstants.USER_TYPE_RECRUITER;
                break;
            default:
                parameterValue = CFPAnalyticsConstants.USER_TYPE_NONE;
                break;
        }
        return parameterValue;
    }

    /**
     * Takes a primitive boolean, so a caller holding a null Boolean fails on unboxing before this
     * method runs.
     */
    String getBooleanAsString(boolean value){
        return (value) ?
                CFPAnalyticsConstants.TRUE_STRING_VAL :
                CFPAnalyticsConstants.FALSE_STRING_VAL;
    }
}
