// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it;

public enum Group {
    USERS("confluence-users");

    private final String name;

    Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
