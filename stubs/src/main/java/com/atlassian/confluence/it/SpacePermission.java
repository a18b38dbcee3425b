// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it;

public enum SpacePermission {
    VIEW("view"), PAGE_EDIT("edit"), ADMINISTER("administer");

    private final String value;

    SpacePermission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
