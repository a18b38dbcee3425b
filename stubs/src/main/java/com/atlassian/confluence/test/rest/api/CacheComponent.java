// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rest.api;

public class CacheComponent {
    /** The host reads its state directly and keeps no caches, so there is nothing to flush. */
    public void flushAllCaches() {
    }
}
