/*
 * Four static verbs share two steps: json, which sets JSON as both the content type and the
 * accepted type, and read, which turns the ClientResponse into the result.
 */
package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import javax.ws.rs.core.MediaType;

/**
 * JSON calls that read the answer as the type asked for (none for a null type). A refused call
 * throws UniformInterfaceException with the host's error text as its message.
 */
public class TemporaryRestHelper
{
    public static <T> T doGet(WebResource resource, Class<T> type)
    {
        return read(json(resource).get(ClientResponse.class), type);
    }

    public static <T> T doPost(WebResource resource, Object entity, Class<T> type)
    {
        return read(json(resource).post(ClientResponse.class, entity), type);
    }

    public static <T> T doPut(WebResource resource, Object entity, Class<T> type)
    {
        return read(json(resource).put(ClientResponse.class, entity), type);
    }

    /**
     * DELETE is sent with an entity like POST and PUT, so a caller can pass a body or null.
     */
    public static <T> T doDelete(WebResource resource, Object entity, Class<T> type)
    {
        return read(json(resource).delete(ClientResponse.class, entity), type);
    }

    private static WebResource.Builder json(WebResource resource)
    {
        return resource.type(MediaType.APPLICATION_JSON_TYPE).accept(MediaType.APPLICATION_JSON_TYPE);
    }

    private static <T> T read(ClientResponse response, Class<T> type)
    {
        // Any status of 300 or above counts as refused, redirects included. For example, 302
        // throws, while 200 and 204 go on to read.
        if (response.getStatus() >= 300)
        {
            throw new UniformInterfaceException(response.getEntity(String.class), response, false);
        }
        // With a null type the body is never read and the caller gets null, whatever the status
        // below 300.
        return type == null ? null : response.getEntity(type);
    }
}
