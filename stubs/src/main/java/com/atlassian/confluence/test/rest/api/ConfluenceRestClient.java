// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rest.api;

import com.atlassian.confluence.test.api.model.person.UserWithDetails;

public class ConfluenceRestClient {
    public ConfluenceRestSession getAdminSession() {
        return new ConfluenceRestSession("admin", "admin");
    }

    public ConfluenceRestSession createSession(UserWithDetails user) {
        return new ConfluenceRestSession(user.getUsername(), user.getPassword());
    }
}
