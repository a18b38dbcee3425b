// Stand-in for the wiki server's REST client type.
package com.atlassian.confluence.rest.client;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;
import com.atlassian.util.concurrent.Promise;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

/**
 * Base of the remote services: each call runs on the executor and answers a promise. T is the
 * blocking service interface that RemoteServiceProxyCreator makes of it.
 */
public abstract class AbstractRemoteService<T> {
    private final AuthenticatedWebResourceProvider provider;
    private final ListeningExecutorService executor;

    protected AbstractRemoteService(AuthenticatedWebResourceProvider provider, ListeningExecutorService executor) {
        this.provider = provider;
        this.executor = executor;
    }

    protected WebResource newRestWebResource() {
        return provider.newRestWebResource();
    }

    protected WebResource newExperimentalRestWebResource() {
        return provider.newRestWebResource().path("experimental");
    }

    protected WebResource addExpansions(WebResource resource, Expansion... expansions) {
        return expansions.length == 0 ? resource : resource.queryParam("expand",
                Arrays.stream(expansions).map(Expansion::getPropertyName).collect(Collectors.joining(",")));
    }

    protected <R> Promise<R> future(Callable<R> call) {
        return Promise.forListenableFuture(executor.submit(call));
    }

    protected <R> Promise<R> postFuture(WebResource resource, Class<R> type, Object entity) {
        return future(() -> read(resource.type(MediaType.APPLICATION_JSON_TYPE).accept(MediaType.APPLICATION_JSON_TYPE)
                .post(ClientResponse.class, entity), type));
    }

    /** The body as the type asked for; an error status throws, with the host's error text as its message. */
    protected static <R> R read(ClientResponse response, Class<R> type) {
        if (response.getStatus() >= 300) {
            throw new UniformInterfaceException(response.getEntity(String.class), response, false);
        }
        return type == Void.class ? null : response.getEntity(type);
    }
}
