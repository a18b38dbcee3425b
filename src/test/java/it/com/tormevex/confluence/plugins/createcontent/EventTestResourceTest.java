/*
 * Each test talks to the resource only through call, which returns the HTTP status: 200 means an
 * event was recorded (or an action succeeded), and 204 means none was. Events come from the host's
 * publisher via publishCreateEvent. The order matters: listen, then publish, then verify. The
 * plugin is installed once for the class, and each test first clears what earlier tests listened
 * to.
 */
package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.plugins.createcontent.api.events.BlueprintPageCreateEvent;
import com.atlassian.confluence.test.plugin.DefaultPluginHelper;
import com.atlassian.confluence.test.plugin.UploadablePluginBuilder;
import com.sun.jersey.api.client.ClientResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.host.Host;
import standin.host.Json;

import static org.junit.Assert.assertEquals;

/**
 * EventTestResource as the host serves it: installed in the event test plugin, called over HTTP
 * with a new resource for each request, and told of the events that the host's publisher
 * publishes.
 */
public class EventTestResourceTest
{
    private static final String CREATE_EVENT = BlueprintPageCreateEvent.class.getName();

    @BeforeClass
    public static void installPlugin()
    {
        // The plugin carries the event test descriptor as its atlassian-plugin.xml, together with
        // the EventTestResource class itself.
        new DefaultPluginHelper(null, null).installPlugin(new UploadablePluginBuilder("event.test.plugin.key", "Event Test Plugin")
                .addClasspathResource("atlassian-plugin.xml", "event-test-plugin/event-test-atlassian-plugin.xml")
                .addJavaClass(EventTestResource.class)
                .buildUploadablePlugin());
    }

    @Before
    public void clear()
    {
        // Must succeed before each test; otherwise earlier listens would leak into later verifies.
        assertEquals(200, call("clear"));
    }

    private static int call(String action)
    {
        // Actions ending in verify are sent as GET and all others as POST. For example, "clear"
        // and "x.Y/listen" are POSTs, while "x.Y/verify" is a GET.
        ClientResponse response = Json.client().resource(Host.get().baseUrl + "/rest/event-test/1.0/" + action)
                .type("application/json").method(action.endsWith("verify") ? "GET" : "POST", ClientResponse.class);
        return response.getStatus();
    }

    private static void publishCreateEvent()
    {
        Host.get().events.publish(new BlueprintPageCreateEvent(Host.get()));
    }

    @Test
    public void anEventPublishedAfterListeningIsVerified()
    {
        assertEquals(200, call(CREATE_EVENT + "/listen"));
        publishCreateEvent();
        assertEquals(200, call(CREATE_EVENT + "/verify"));
    }

    @Test
    public void noEventFiredSinceListeningAnswersNoContent()
    {
        // A class that was never listened to answers 204 rather than an error.
        assertEquals(204, call("never.listened.Event/verify"));

        call(CREATE_EVENT + "/listen");
        assertEquals(204, call(CREATE_EVENT + "/verify"));

        // The event is published before listening again, so the second listen must drop it, and
        // the verify sees 204.
        publishCreateEvent();
        call(CREATE_EVENT + "/listen");
        assertEquals("listening again resets", 204, call(CREATE_EVENT + "/verify"));
    }

    @Test
    public void onlyTheListenedClassItselfIsRecorded()
    {
        call(CREATE_EVENT + "/listen");
        call(ConfluenceEvent.class.getName() + "/listen");
        // An anonymous subclass of ConfluenceEvent. It is unrelated to the create event, so the
        // create event's verify stays 204.
        Host.get().events.publish(new ConfluenceEvent(this) {});
        assertEquals(204, call(CREATE_EVENT + "/verify"));

        publishCreateEvent();
        // Both published events are subclasses of ConfluenceEvent, yet its verify answers 204, so
        // only an event of exactly the listened class is recorded.
        assertEquals("a subclass of the listened class", 204, call(ConfluenceEvent.class.getName() + "/verify"));
    }

    @Test
    public void clearForgetsWhatWasListenedTo()
    {
        call(CREATE_EVENT + "/listen");
        call("clear");
        publishCreateEvent();
        assertEquals(204, call(CREATE_EVENT + "/verify"));
    }

    @Test
    public void destroyUnregistersFromThePublisher()
    {
        // Built directly on the host's publisher, outside HTTP, so destroy can be called on this
        // one instance. It is destroyed before listening, and the published event then never
        // reaches it.
        EventTestResource resource = new EventTestResource(Host.get().events);
        resource.destroy();
        resource.listenToEvent(CREATE_EVENT);
        publishCreateEvent();
        assertEquals(204, resource.verifyEventFired(CREATE_EVENT).getStatus());
    }
}
