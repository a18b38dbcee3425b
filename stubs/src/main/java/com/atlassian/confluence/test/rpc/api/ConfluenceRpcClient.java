// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rpc.api;

import standin.host.Host;

public class ConfluenceRpcClient {
    public ConfluenceRpcSession getAdminSession() {
        return new ConfluenceRpcSession(Host.get().state);
    }
}
