/*
 * Process-wide holder of the current role, stored through SpRoleRepository and created once when
 * the class loads.
 */
package com.draravan.cfpapp.provider;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.views.roleSelection.Role;

public class RoleAccessor {
    private static RoleAccessor privateInstance = new RoleAccessor();

    public static RoleAccessor getInstance() {
        return privateInstance;
    }

    private RoleRepository roleRepository;

    private RoleAccessor() {
        roleRepository = new SpRoleRepository();
    }

    public Role getCurrentRole(){
        return roleRepository.getRole();
    }

    public String getCurrentRoleDisplayName(){
        return roleRepository.getRole().getRoleString(DraraVan.getAppContext());
    }

    public void setCurrentRole(Role role){
        roleRepository.setRole(role);
    }

    public boolean isCurrentRole(Role role){
        Role current = roleRepository.getRole();
        // Calls equals on the argument, so role must not be null.
        return role.equals(current);
    }
}
