package com.draravan.cfpapp.provider;

import com.draravan.cfpapp.views.roleSelection.Role;

/**
 * Stores the single current role that RoleAccessor reads and writes.
 */
public interface RoleRepository {
    /***
     * Get the current role
     * @return - Returns the Role of the current role
     */
    public Role getRole();

    /**
     * Set the current role
     * @param role - role to set to
     */
    public void setRole(Role role);
}
