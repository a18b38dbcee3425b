// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.api.model.person;

import com.atlassian.fugue.Option;
import com.atlassian.sal.api.user.UserKey;

public class UserWithDetails {
    private final String username;
    private final String password;
    private final UserKey userKey;

    public UserWithDetails(String username, String password, UserKey userKey) {
        this.username = username;
        this.password = password;
        this.userKey = userKey;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Option<UserKey> getUserKey() {
        return Option.option(userKey);
    }
}
