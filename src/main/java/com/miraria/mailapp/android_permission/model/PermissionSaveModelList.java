/*
 * Maps permission names to whether the user agreed to them; a missing key or a null value counts
 * as not agreed.
 */
package com.miraria.mailapp.android_permission.model;

import java.util.HashMap;

public class PermissionSaveModelList extends HashMap<String, Boolean> {
    public boolean hasAgreePermission(String permissionName) {
        Boolean item = get(permissionName);
        return  item != null && item;
    }
}
