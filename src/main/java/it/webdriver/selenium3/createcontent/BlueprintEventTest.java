/*
 * Browser test checking that saving a page made from the hello blueprint raises
 * BlueprintPageCreateEvent. Before the class runs, the hello plugin is installed, along with a
 * plugin built at runtime from an event-test descriptor and the EventTestResource class. The test
 * calls that plugin's REST resource to start listening for the event class, then saves a blueprint
 * page as a regular user. It then calls the resource again to verify the event, making both REST
 * calls through the admin user's session.
 */
package it.webdriver.selenium3.createcontent;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.plugins.createcontent.api.events.BlueprintPageCreateEvent;
import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.test.plugin.DefaultPluginHelper;
import com.atlassian.confluence.test.plugin.PluginHelper;
import com.atlassian.confluence.test.plugin.UploadablePlugin;
import com.atlassian.confluence.test.plugin.UploadablePluginBuilder;
import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rpc.api.permissions.GlobalPermission;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.ConfluenceStatelessTestRunner;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import it.com.tormevex.confluence.plugins.createcontent.EventTestResource;
import it.com.tormevex.confluence.plugins.createcontent.webdriver.AbstractCreateContentTest;

import java.io.IOException;

import javax.ws.rs.core.MediaType;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Verifies that creating a page from a blueprint fires the blueprint page create event
 */
@RunWith(ConfluenceStatelessTestRunner.class)
public class BlueprintEventTest extends AbstractCreateContentTest {
    private static final String EVENT_TEST_PLUGIN_NAME = "Event Test Plugin";
    private static final String EVENT_TEST_REST_PATH = "/rest/event-test/1.0/";
    private static final String EVENT_TEST_PLUGIN_KEY = "event.test.plugin.key";
    private static final String PLUGIN_DESCRIPTOR_FILENAME = "atlassian-plugin.xml";

    @Fixture
    private static UserFixture user = UserFixture.userFixture().build();

    /**
     * Admin whose REST session makes the event-test listen and verify calls.
     */
    @Fixture
    private static UserFixture admin = UserFixture.userFixture()
            .globalPermission(GlobalPermission.CONFLUENCE_ADMIN)
            .build();

    @Fixture
    private static SpaceFixture space = SpaceFixture.spaceFixture()
            .permission(user, SpacePermission.REGULAR_PERMISSIONS)
            .permission(admin, SpacePermission.ADMIN_PERMISSIONS)
            .build();

    @BeforeClass
    public static void initialise() throws IOException {
        installHelloPlugin();
        // The classpath file event-test-plugin/event-test-atlassian-plugin.xml is packaged under
        // the descriptor name atlassian-plugin.xml, together with the EventTestResource class.
        UploadablePlugin plugin =
                new UploadablePluginBuilder(EVENT_TEST_PLUGIN_KEY, EVENT_TEST_PLUGIN_NAME)
                        .addClasspathResource(PLUGIN_DESCRIPTOR_FILENAME,
                                "event-test-plugin/event-test-atlassian-plugin.xml")
                        .addJavaClass(EventTestResource.class)
                        .buildUploadablePlugin();
        PluginHelper pluginHelper = new DefaultPluginHelper(rpcClient, restClient);
        pluginHelper.installPlugin(plugin);
    }

    @Test
    public void shouldFireCreatePageEvent() {
        // Listening is started before the page is saved, so the save happens while the resource is
        // listening.
        startListen(BlueprintPageCreateEvent.class);
        loginAndSelectHelloBlueprint(user.get(), space.get(), "Fire event")
                .save();
        Assert.assertTrue(eventFired(BlueprintPageCreateEvent.class));
    }

    private void startListen(Class<? extends ConfluenceEvent> clazz) {
        // POSTs to the listen endpoint; any status other than 200 fails the test here.
        final ClientResponse response = getResource(clazz, "listen").post(ClientResponse.class);
        response.close();
        Assert.assertThat(response.getStatus(), Matchers.is(200));
    }

    private boolean eventFired(Class<? extends ConfluenceEvent> clazz) {
        final ClientResponse response = getResource(clazz, "verify").get(ClientResponse.class);
        response.close();
        // Only a 200 from the verify endpoint counts as fired; every other status gives false.
        return response.getStatus() == 200;
    }

    /**
     * Builds EVENT_TEST_REST_PATH + fully qualified event class name + "/" + action, e.g.
     * /rest/event-test/1.0/com.atlassian.confluence.plugins.createcontent.api.events.BlueprintPageCreateEvent/listen,
     * with a JSON content type.
     */
    private WebResource.Builder getResource(Class<? extends ConfluenceEvent> clazz, String action) {
        return restClient.createSession(admin.get())
                .resource(EVENT_TEST_REST_PATH + clazz.getName() + "/" + action)
                .type(MediaType.APPLICATION_JSON_TYPE);
    }
}
