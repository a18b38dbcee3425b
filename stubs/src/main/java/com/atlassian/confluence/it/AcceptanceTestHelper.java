// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it;

import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.it.usermanagement.UserManagementHelper;

import standin.host.Host;

/** Starts the host on first use and puts back its base state for each test. */
public class AcceptanceTestHelper {
    public static final Space TEST_SPACE = Space.TEST;

    private final Host host = Host.get();

    public void setUp() {
        host.state.reset();
    }

    public String getBaseUrl() {
        return host.baseUrl;
    }

    public ConfluenceRpc getRpc() {
        return new ConfluenceRpc(host);
    }

    public UserManagementHelper getUserHelper() {
        return new UserManagementHelper(host.state);
    }
}
