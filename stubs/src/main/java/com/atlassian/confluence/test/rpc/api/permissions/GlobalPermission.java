// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rpc.api.permissions;

public enum GlobalPermission {
    CONFLUENCE_ADMIN("admin"), CREATE_SPACE("createspace");

    private final String value;

    GlobalPermission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
