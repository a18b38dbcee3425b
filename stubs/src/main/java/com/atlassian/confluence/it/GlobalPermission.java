// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it;

public enum GlobalPermission {
    CONFLUENCE_ADMIN("admin");

    private final String value;

    GlobalPermission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
