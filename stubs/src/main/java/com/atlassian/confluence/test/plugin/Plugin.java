// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.plugin;

public interface Plugin {
    String getKey();
}
