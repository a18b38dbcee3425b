// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rest.api;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.rest.client.RemoteContentServiceImpl;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;
import com.atlassian.confluence.rest.client.proxy.RemoteServiceProxyCreator;
import com.atlassian.confluence.test.rest.api.scheduler.SchedulerComponent;
import com.google.common.util.concurrent.MoreExecutors;
import com.sun.jersey.api.client.WebResource;

import standin.host.Host;
import standin.host.State;

/** A user's REST session: the content service over HTTP, the rest on the host's state. */
public class ConfluenceRestSession {
    private final Host host = Host.get();
    private final String username;
    private final String password;

    ConfluenceRestSession(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** A resource at the path under the host's base url, as this session's user. */
    public WebResource resource(String path) {
        return RestHelper.newResource(host.baseUrl + path, new User(username, password));
    }

    public SchedulerComponent scheduler() {
        return new SchedulerComponent(host.state);
    }

    public CacheComponent cache() {
        return new CacheComponent();
    }

    public ContentService contentService() {
        AuthenticatedWebResourceProvider provider = new AuthenticatedWebResourceProvider(host.baseUrl);
        provider.setAuthContext(username, password.toCharArray());
        return RemoteServiceProxyCreator.createProxy(new RemoteContentServiceImpl(provider, MoreExecutors.newDirectExecutorService()));
    }

    public SpaceService spaceService() {
        State state = host.state;
        return new SpaceService() {
            @Override
            public SpaceFinder find(com.atlassian.confluence.api.model.Expansion... expansions) {
                return new SpaceFinder() {
                    private String[] keys = {};

                    @Override
                    public SpaceFinder withKeys(String... keys) {
                        this.keys = keys;
                        return this;
                    }

                    @Override
                    public Space fetchOrNull() {
                        synchronized (state) {
                            for (String key : keys) {
                                State.SpaceRec space = state.spaces.get(key);
                                if (space != null && state.hasSpacePermission(key, state.users.get(username), State.VIEW)) {
                                    State.ContentRec home = state.contents.get(space.homePageId);
                                    return new Space(space.key, space.name, home == null ? null
                                            : Content.builder().title(home.title).space(space.key).build());
                                }
                            }
                            return null;
                        }
                    }
                };
            }

            @Override
            public void delete(Space space) {
                state.deleteSpace(space.getKey());
            }
        };
    }
}
