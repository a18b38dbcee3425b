// Stand-in for the wiki server's test framework: only the members that this project's code calls.
package com.atlassian.confluence.test.plugin;

public interface Plugin {
    String getKey();
}
