// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rpc.api.permissions;

/** Sets of space permissions. */
public enum SpacePermission {
    REGULAR_PERMISSIONS("view", "edit"), ADMIN_PERMISSIONS("view", "edit", "administer");

    private final String[] values;

    SpacePermission(String... values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }
}
