// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import javax.ws.rs.core.MediaType;

import standin.host.Json;

public class RestHelper {
    /** A resource at the url, as the user by basic auth; anonymous or null sends no credentials. */
    public static WebResource newResource(String url, User user) {
        WebResource resource = Json.client().resource(url);
        if (user != null && user.getUsername() != null) {
            resource.addFilter(new HTTPBasicAuthFilter(user.getUsername(), user.getPassword()));
        }
        return resource;
    }

    /** The body of a GET, whatever its status. */
    public static <T> T doRawGet(WebResource resource, Class<T> type, String mediaType) {
        return resource.accept(mediaType).get(ClientResponse.class).getEntity(type);
    }

    /** The JSON body of a GET; an error status throws, with the host's error text as its message. */
    public static String getJsonResponseString(WebResource resource) {
        ClientResponse response = resource.accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse.class);
        String body = response.getEntity(String.class);
        if (response.getStatus() >= 300) {
            throw new UniformInterfaceException(body, response, false);
        }
        return body;
    }

    /** The body of a PUT, whatever its status. */
    public static String doPut(WebResource resource, String entity) {
        return resource.type(MediaType.APPLICATION_JSON_TYPE).accept(MediaType.APPLICATION_JSON_TYPE)
                .put(ClientResponse.class, entity).getEntity(String.class);
    }
}
