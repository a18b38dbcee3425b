/*
 * Acceptance tests for enabling and disabling blueprint plugin modules through the create-dialog
 * modules REST resource. setUp logs in as admin and installs the hello-blueprint plugin. Each test
 * builds the module URL with getChangePluginModuleStateResource and sends PUT to enable or DELETE
 * to disable, globally or, with a space key, for one space. Tests that expect a refusal either
 * read the error from the response body or declare the expected exception and message on the rule
 * before making the call.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.GlobalPermission;
import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.SpacePermission;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;
import it.com.tormevex.confluence.plugins.createcontent.HelloBlueprintPluginHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.ContentBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.SpaceBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.TemporaryRestHelper;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public class PluginModuleResourceRestAcceptanceTest extends AbstractRestTest
{
    /**
     * Starts with no expectation, so only the tests that call expect() require an exception.
     */
    @Rule
    public ExpectedException expectedEx = ExpectedException.none();
    
    private static final String MODULES_REST_RESOURCE_URL = "/rest/create-dialog/1.0/modules/";

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
        rpc.logIn(User.ADMIN);
        new HelloBlueprintPluginHelper().installHelloBlueprintPlugin(rpc);
    }

    @Test
    public void testSiteAdminUserCanEnablePluginModuleGlobally()
    {
        // A null space key means the PUT targets the module globally, and the test has no
        // assertion of its own, so it relies on the call completing.
        TemporaryRestHelper.doPut(getChangePluginModuleStateResource(
                "com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", User.ADMIN, null), null, null);
    }

    @Test
    public void testNonSiteAdminUserCannotEnablePluginModuleGlobally()
    {
        rpc.logIn(User.ADMIN);
        // TEST loses site admin rights so the global enable request below must be refused.
        rpc.revokePermission(GlobalPermission.CONFLUENCE_ADMIN, User.TEST);

        String response = RestHelper.doPut(getChangePluginModuleStateResource(
                "com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", User.TEST, null), "");

        MatcherAssert.assertThat(response, Matchers.containsString("Only site administrators can make this request"));
    }

    @Test
    public void testSpaceAdminCanEnablePluginModuleBySpace()
    {
        rpc.logIn(User.ADMIN);
        // Space admin rights in the test space are enough for a request scoped to that space,
        // without any site admin rights.
        rpc.grantPermission(SpacePermission.ADMINISTER, Space.TEST, User.TEST);

        TemporaryRestHelper.doPut(getChangePluginModuleStateResource(
                "com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", User.TEST, Space.TEST.getKey()), null, null);
    }

    @Test
    public void testNonSpaceAdminCannotEnablePluginModuleBySpace()
    {
        String response = RestHelper.doPut(getChangePluginModuleStateResource(
                "com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", User.TEST, Space.TEST.getKey()), "");

        // The expected text names the space key TST, matching the key sent in the query string.
        MatcherAssert.assertThat(response, Matchers.containsString("Only space administrators for TST can make this request"));
    }

    @Test
    public void testSiteAdminUserCanEnableSpacePluginModuleGlobally()
    {
        SpaceBlueprintsRestHelper sbpHelper = new SpaceBlueprintsRestHelper(baseUrl);
        sbpHelper.enableSpaceBlueprint("com.atlassian.confluence.plugins.hello-blueprint:my-space-blueprint", User.ADMIN);
    }

    @Test
    public void testNonSiteAdminUserCannotEnableSpacePluginModuleGlobally()
    {
        rpc.logIn(User.ADMIN);
        rpc.revokePermission(GlobalPermission.CONFLUENCE_ADMIN, User.TEST);

        // Set before the call because the call itself is expected to throw, and nothing after it
        // would run.
        expectedEx.expect(UniformInterfaceException.class);
        expectedEx.expectMessage(Matchers.containsString("Only site administrators can make this request"));

        SpaceBlueprintsRestHelper sbpHelper = new SpaceBlueprintsRestHelper(baseUrl);
        sbpHelper.enableSpaceBlueprint("com.atlassian.confluence.plugins.hello-blueprint:my-space-blueprint", User.TEST);
    }

    @Test
    public void testBlankPageBlueprintCannotBeDisabled()
    {
        // The blank page blueprint is one of the built-in create-content modules the resource
        // refuses to disable.
        expectedEx.expect(UniformInterfaceException.class);
        expectedEx.expectMessage(Matchers.containsString("You cannot disable this blueprint"));

        // DELETE is the disable request, the counterpart of the PUT used to enable.
        TemporaryRestHelper.doDelete(getChangePluginModuleStateResource(
                "com.atlassian.confluence.plugins.confluence-create-content-plugin:create-blank-page", User.ADMIN, null), null, null);
    }

    @Test
    public void testBlogPostBlueprintCannotBeDisabled()
    {
        expectedEx.expect(UniformInterfaceException.class);
        expectedEx.expectMessage(Matchers.containsString("You cannot disable this blueprint"));

        TemporaryRestHelper.doDelete(getChangePluginModuleStateResource(
                "com.atlassian.confluence.plugins.confluence-create-content-plugin:create-blog-post", User.ADMIN, null), null, null);
    }

    private WebResource getChangePluginModuleStateResource(final String moduleKey, final User user, final String spaceKey)
    {
        final ContentBlueprintsRestHelper helper = new ContentBlueprintsRestHelper(baseUrl);
        // The lookup is made as the same user that will send the request, so that user must be
        // able to read the blueprint.
        final ContentBlueprint blueprint = helper.getContentBlueprintByPluginModuleKey(moduleKey, user);
        // With spaceKey "TST" the URL ends in "/modules/" plus the blueprint id and
        // "?spaceKey=TST"; with null it ends at the id, which targets the global state.
        final String url = baseUrl + MODULES_REST_RESOURCE_URL + blueprint.getId() + (spaceKey != null ? ("?spaceKey=" + spaceKey) : "");
        return RestHelper.newResource(url, user);
    }
}
