/*
 * Each test logs in as admin, installs the hello blueprint plugin, enables shared drafts
 * site-wide, and then builds the client with a direct executor, so claim runs each call in the
 * test's thread. createDraft makes a blueprint draft in TST, and the tests publish it as admin or
 * as the test user.
 */
package it.rest.createcontent.client;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintId;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintSpec;
import com.atlassian.confluence.it.AcceptanceTestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.google.common.util.concurrent.MoreExecutors;
import com.sun.jersey.api.client.UniformInterfaceException;

import it.com.tormevex.confluence.plugins.createcontent.HelloBlueprintPluginHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The experimental client's publishInstance, which no acceptance class reaches, against the host. */
public class RemoteExperimentalContentBlueprintServiceImplTest
{
    private ConfluenceRpc rpc;
    private RemoteExperimentalContentBlueprintServiceImpl service;

    @Before
    public void setUp()
    {
        AcceptanceTestHelper helper = new AcceptanceTestHelper();
        helper.setUp();
        rpc = helper.getRpc();
        // Admin must be logged in before the plugin install and the dark feature change that
        // follow.
        rpc.logIn(User.ADMIN);
        new HelloBlueprintPluginHelper().installHelloBlueprintPlugin(rpc);
        rpc.getDarkFeaturesHelper().enableSiteFeature("site-wide.shared-drafts");
        service = new RemoteExperimentalContentBlueprintServiceImpl(rpc.baseResourceProvider, MoreExecutors.newDirectExecutorService());
    }

    private Content createDraft()
    {
        // The space is given by key alone. The blueprint id takes the form module complete key,
        // then @, then the space key.
        Content content = Content.builder(ContentType.PAGE).title("Draft to publish").status(ContentStatus.DRAFT).space("TST").build();
        ContentBlueprintSpec spec = ContentBlueprintSpec.builder()
                .id(ContentBlueprintId.fromString("com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint@TST"))
                .context(Map.of("name", "Marlowe")).build();
        return service.createInstance(ContentBlueprintInstance.builder().content(content).contentBlueprintSpec(spec).build())
                .claim().getContent();
    }

    @Test
    public void publishInstancePublishesTheDraft()
    {
        Content draft = createDraft();

        Content published = service.publishInstance(draft, new Expansion("body.storage")).claim();

        // Publishing keeps the draft's id rather than making a new page.
        assertEquals(draft.getId().asLong(), published.getId().asLong());
        assertEquals(ContentStatus.CURRENT, published.getStatus());
        assertThat(published.getBody().get(ContentRepresentation.STORAGE).getValue(), containsString("Marlowe"));
        // Looks the id up again among drafts as admin, so the null below means that publishing
        // removed the draft.
        Content found = new ConfluenceRestClient().getAdminSession().contentService().find().withStatus(ContentStatus.DRAFT)
                .withId(draft.getId()).fetchOneOrNull();
        assertNull("no draft is left", found);
    }

    @Test
    public void publishInstanceRefusedCarriesTheHostsError()
    {
        Content draft = createDraft();
        // The draft was made as admin. Switching to the test user only now makes the publish, not
        // the creation, the refused step.
        rpc.logIn(User.TEST);
        try
        {
            service.publishInstance(draft).claim();
            // fail throws AssertionError, which the catch below does not take, so a publish that
            // succeeds fails the test.
            fail("the test user may not edit in TST");
        }
        catch (UniformInterfaceException e)
        {
            // The test expects the host's error text to reach the exception's message.
            assertThat(e.getMessage(), containsString("not permitted"));
        }
    }
}
