// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rest.api.scheduler;

public interface QuartzJob {
    String getName();

    String getGroup();
}
