// Stand-in for the wiki server's test framework: only the members that this project's code calls.
package com.atlassian.confluence.test.rest.api.scheduler;

public interface QuartzJob {
    String getName();

    String getGroup();
}
