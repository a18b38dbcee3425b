// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rpc.api.permissions;

import java.util.ArrayList;
import java.util.List;

import standin.host.State;

public class PermissionsRpc {
    private final State state;

    public PermissionsRpc(State state) {
        this.state = state;
    }

    /** The user's permissions in the space, given to the user or to a group of the user's. */
    public List<String> getPermissionsForUser(String spaceKey, String username) {
        return new ArrayList<>(state.spacePermissions(spaceKey, state.user(username)));
    }
}
