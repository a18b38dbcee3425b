// Stand-in for the wiki server's REST client type.
package com.atlassian.confluence.rest.client.authentication;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.sun.jersey.api.client.WebResource;

/** Makes web resources under a base url, as the user who is logged in at the time, if any. */
public class AuthenticatedWebResourceProvider {
    private final String baseUrl;
    private String username;
    private String password;

    public AuthenticatedWebResourceProvider(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setAuthContext(String username, char[] password) {
        this.username = username;
        this.password = password == null ? null : new String(password);
    }

    public WebResource newRestWebResource() {
        return RestHelper.newResource(baseUrl + "/rest", new User(username, password));
    }
}
