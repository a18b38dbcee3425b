// Stand-in for the wiki server's REST client type.
package com.atlassian.confluence.rest.client;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;
import com.atlassian.util.concurrent.Promise;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import javax.ws.rs.core.MediaType;

/** Remote content service over /rest/api/content; RemoteServiceProxyCreator makes a ContentService of it. */
public class RemoteContentServiceImpl extends AbstractRemoteService<ContentService> {
    public RemoteContentServiceImpl(AuthenticatedWebResourceProvider provider, ListeningExecutorService executor) {
        super(provider, executor);
    }

    private WebResource content() {
        return newRestWebResource().path("api").path("content");
    }

    /**
     * Takes no expansions, unlike the real find(Expansion...), so no expand parameter goes with
     * the request.
     */
    public RemoteContentFinder find() {
        return new RemoteContentFinder();
    }

    public Promise<Content> create(Content content) {
        return postFuture(content(), Content.class, content);
    }

    public Promise<Content> update(Content content) {
        return future(() -> read(content().path(String.valueOf(content.getId().asLong())).type(MediaType.APPLICATION_JSON_TYPE)
                .put(ClientResponse.class, content), Content.class));
    }

    public Promise<Void> delete(Content content) {
        return future(() -> read(content().path(String.valueOf(content.getId().asLong())).delete(ClientResponse.class), Void.class));
    }

    public class RemoteContentFinder {
        private ContentStatus status = ContentStatus.CURRENT;
        private ContentId id;

        public RemoteContentFinder withStatus(ContentStatus status) {
            this.status = status;
            return this;
        }

        public RemoteContentFinder withId(ContentId id) {
            this.id = id;
            return this;
        }

        /** The content with that id and status, or null when the host finds none. */
        public Promise<Content> fetchOneOrNull() {
            return future(() -> {
                // Looks up by id alone, so without a withId call the null id throws here; the real
                // finder also searches by space and type.
                ClientResponse response = content().path(String.valueOf(id.asLong()))
                        .queryParam("status", status.name().toLowerCase()).get(ClientResponse.class);
                return response.getStatus() == 404 ? null : read(response, Content.class);
            });
        }
    }
}
