// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.plugin;

public class SimplePlugin implements Plugin {
    private final String key;

    public SimplePlugin(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
