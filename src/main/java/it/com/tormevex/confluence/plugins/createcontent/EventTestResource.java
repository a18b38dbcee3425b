/*
 * Lets integration tests check over REST whether a Confluence event was published. A test first
 * posts to /{eventName}/listen, which records the name as not yet seen, then triggers the action,
 * then calls /{eventName}/verify: 200 means a matching event arrived, 204 means it did not or the
 * name was never registered. handleEvent, called by the event publisher, flips the flag for
 * registered names. The name-to-flag map lives in a servlet context attribute, so all instances
 * that receive that context read and write the same map.
 */
package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugins.rest.common.security.AnonymousSiteAccess;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

@Path ("/")
@Consumes (MediaType.APPLICATION_JSON)
@Produces (MediaType.APPLICATION_JSON)
public class EventTestResource implements DisposableBean
{
    private ServletContext servletContext;

    // Key of the servlet context attribute holding the shared name-to-flag map.
    private static final String CONTEXT_ATTR = "eventRegistry";

    private static final Logger log = LoggerFactory.getLogger(EventTestResource.class);

    private final EventPublisher eventPublisher;
    // Maps an event's fully qualified class name to whether such an event has arrived since it was
    // registered.
    private Map<String, Boolean> eventRegistry;

    public EventTestResource(final EventPublisher eventPublisher)
    {
        this.eventPublisher = eventPublisher;
        // Registration happens here, so this instance gets events from construction until
        // destroy() unregisters it.
        eventPublisher.register(this);
        // The servlet context is not set yet, so this is a private empty map until
        // setServletContext swaps in the shared one.
        eventRegistry = getEventRegistry();
    }

    /**
     * The container injects the servlet context after construction, so the shared registry is
     * taken up here.
     */
    @Context
    public void setServletContext(final ServletContext servletContext)
    {
        this.servletContext = servletContext;
        eventRegistry = getEventRegistry();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Boolean> getEventRegistry()
    {
        // Without a context there is nowhere to share the map, so each call hands out a new,
        // unshared one.
        if (servletContext == null)
        {
            return new HashMap<String, Boolean>();
        }

        Map<String, Boolean> eventRegistry = (Map<String, Boolean>) servletContext.getAttribute(CONTEXT_ATTR);
        if (eventRegistry == null)
        {
            // The first caller to find no attribute creates the map and stores it, and later
            // callers reuse that same map.
            eventRegistry = new HashMap<String, Boolean>();
            servletContext.setAttribute(CONTEXT_ATTR, eventRegistry);
        }
        return eventRegistry;
    }

    @POST
    @AnonymousSiteAccess
    @Path ("/clear")
    public Response clear()
    {
        log.debug("clear listeners");
        // Removes every registered name, so later events are ignored and every verify returns 204
        // until names are registered again.
        eventRegistry.clear();
        return Response.ok().build();
    }

    @POST
    @AnonymousSiteAccess
    @Path ("/{eventName}/listen")
    public Response listenToEvent(
            @PathParam ("eventName") final String eventName)
    {
        log.debug("start to listen " + eventName);
        // Registering again resets a name that has already fired back to false, so one test's
        // event does not satisfy the next check.
        eventRegistry.put(eventName, false);
        return Response.ok().build();
    }

    @GET
    @AnonymousSiteAccess
    @Path ("/{eventName}/verify")
    public Response verifyEventFired(
            @PathParam ("eventName") final String eventName)
    {
        log.debug("verify " + eventName + " fired");
        // The key check comes first so an unregistered name gives 204 instead of unboxing a
        // missing value.
        return eventRegistry.containsKey(eventName) && eventRegistry.get(eventName)
               ? Response.ok().build()
               : Response.noContent().build();
    }

    @EventListener
    public void handleEvent(final ConfluenceEvent event)
    {
        // Matching is on the exact runtime class name, so registering a supertype's name does not
        // catch its subclasses' events.
        String eventName = event.getClass().getName();
        // Events whose names were never registered are dropped, so the map holds only names a test
        // asked for.
        if (eventRegistry.containsKey(eventName))
        {
            log.debug("received " + eventName);
            eventRegistry.put(eventName, true);
        }
    }

    @Override
    public void destroy()
    {
        eventPublisher.unregister(this);
        // The map is shared through the context, so this also wipes registrations made through
        // other instances.
        eventRegistry.clear();
    }
}
