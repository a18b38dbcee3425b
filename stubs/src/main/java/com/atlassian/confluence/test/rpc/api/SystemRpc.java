// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rpc.api;

public class SystemRpc {
    /** The host searches its state directly and keeps no index, so there is no queue to flush. */
    public void flushIndexQueue() {
    }
}
