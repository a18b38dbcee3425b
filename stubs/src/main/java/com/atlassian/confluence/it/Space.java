// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it;

public class Space {
    public static final Space TEST = new Space("TST");

    private final String key;

    public Space(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
