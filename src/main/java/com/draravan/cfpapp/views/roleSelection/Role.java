/*
 * Enumerates the user roles, each tied to a string resource that getRoleString resolves through a
 * Context into display text.
 */
package com.draravan.cfpapp.views.roleSelection;

import android.content.Context;

import com.draravan.cfpapp.R;

public enum Role {
    STUDENT(R.string.student_candidate),
    RECRUITER(R.string.recruiter),
    NONE(R.string.none);

    private int stringId;

    Role(int roleId) {
        stringId = roleId;
    }

    public String getRoleString(Context context) {
        return context.getString(stringId);
    }
}
