// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it.usermanagement;

import com.atlassian.confluence.it.Group;
import com.atlassian.confluence.it.User;

import standin.host.State;

public class UserManagementHelper {
    private final State state;

    public UserManagementHelper(State state) {
        this.state = state;
    }

    public void createUser(User user) {
        state.createUser(user.getUsername(), user.getPassword());
    }

    public void addUserToGroup(User user, Group group) {
        state.user(user.getUsername()).groups.add(group.getName());
    }

    public void removeUserFromGroup(User user, Group group) {
        state.user(user.getUsername()).groups.remove(group.getName());
    }

    public void removeUser(User user) {
        state.removeUser(user.getUsername());
    }
}
