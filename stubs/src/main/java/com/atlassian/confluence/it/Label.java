// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it;

public class Label {
    private final String name;

    public Label(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
