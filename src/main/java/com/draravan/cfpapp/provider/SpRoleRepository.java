/*
 * Stores the user's chosen Role by name in the app's private shared preferences under "userRole",
 * reading NONE when nothing was saved.
 */
package com.draravan.cfpapp.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.views.roleSelection.Role;

class SpRoleRepository implements RoleRepository {

    @Override
    public Role getRole() {
        SharedPreferences prefs = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE);
        String roleName = prefs.getString("userRole", Role.NONE.name());
        // Role.valueOf throws IllegalArgumentException if the stored text names no Role constant.
        return Role.valueOf(roleName);
    }

    @Override
    public void setRole(Role role) {
        SharedPreferences.Editor editor = DraraVan.getAppContext().getSharedPreferences(DraraVan.getSP(), Context.MODE_PRIVATE).edit();
        editor.putString("userRole", role.name());
        editor.apply();
    }
}
