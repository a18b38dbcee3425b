/*
 * Acceptance tests for who may read a content template ref through the create-dialog REST API.
 * Each test looks up the hello-blueprint space blueprint as admin, takes its home page template id
 * and requests that template ref as a given user. Global settings, groups and users are changed
 * inside try blocks and put back in finally, so a failed assertion does not leave the instance
 * changed for later tests. The two unlicensed-user tests share the same steps and differ only in
 * the unlicensed-use setting and the error text expected.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.Group;
import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.usermanagement.UserManagementHelper;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;
import com.sun.jersey.api.client.WebResource;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;
import it.com.tormevex.confluence.plugins.createcontent.rest.ContentTemplatesRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.SpaceBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.webdriver.HelloBlueprintTester;

import javax.ws.rs.core.MediaType;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class ContentTemplateRefRestAcceptanceTest extends AbstractRestTest
{
    private static final String HELLO_BLUEPRINT_PLUGIN_KEY = "com.atlassian.confluence.plugins.hello-blueprint";
    /**
     * Complete module key, the plugin key plus the module name, of the space blueprint whose home
     * page template every test reads.
     */
    private static final String HELLO_SPACE_BLUEPRINT_KEY = HELLO_BLUEPRINT_PLUGIN_KEY + ":my-space-blueprint";

    private UserManagementHelper userHelper;
    private SpaceBlueprintsRestHelper spaceBlueprintsRestHelper;
    private ContentTemplatesRestHelper contentTemplateRestHelper;

    @Override
    public void setUp() throws Exception
    {
        super.setUp();

        rpc.logIn(User.ADMIN);

        rpc.getPluginHelper().installPluginIfNotInstalled(HelloBlueprintTester.getHelloBlueprintPlugin());

        spaceBlueprintsRestHelper = new SpaceBlueprintsRestHelper(baseUrl);
        contentTemplateRestHelper = new ContentTemplatesRestHelper(baseUrl);

        userHelper = testHelper.getUserHelper();
    }

    @Test
    public void testAnonymousUserCanGetContentTemplateRefWhenSpaceEnabledAnonymousAccess()
    {
        rpc.logIn(User.ADMIN);

        try
        {
            // Anonymous access must be on for the request below, which passes no user, to be
            // allowed.
            rpc.admin.permissions.enableAnonymousUseConfluence();

            SpaceBlueprint sourceBp = spaceBlueprintsRestHelper.getSpaceBlueprintByModuleCompleteKey(HELLO_SPACE_BLUEPRINT_KEY, User.ADMIN);
            Assert.assertNotNull(sourceBp.getHomePageId());

            // A null user makes the helper send the request without credentials.
            ContentTemplateRef homePageTemplateRef = contentTemplateRestHelper.get(null, sourceBp.getHomePageId());
            Assert.assertNotNull(homePageTemplateRef);
        }
        finally
        {
            // Logs in as admin again so the setting can be restored whatever state the try block
            // left the session in.
            rpc.logIn(User.ADMIN);
            rpc.admin.permissions.disableAnonymousUseConfluence();
        }
    }

    @Test
    public void testUnlicensedUserCanNotGetContentTemplateRefWhenGlobalAndSpaceHasUnlicensedUserPermission()
    {
        rpc.logIn(User.ADMIN);

        try
        {
            userHelper.createUser(User.TEST2);
            // Membership in the users group gives TEST2 a license, so the first read must succeed.
            userHelper.addUserToGroup(User.TEST2, Group.USERS);

            SpaceBlueprint sourceBp = spaceBlueprintsRestHelper.getSpaceBlueprintByModuleCompleteKey(HELLO_SPACE_BLUEPRINT_KEY,
                    User.ADMIN);
            Assert.assertNotNull(sourceBp.getHomePageId());

            ContentTemplateRef homePageTemplateRef = contentTemplateRestHelper.get(User.TEST2, sourceBp.getHomePageId());
            Assert.assertNotNull(homePageTemplateRef);

            // Taking TEST2 out of the users group leaves it able to log in but unlicensed, which
            // is the case this test checks.
            userHelper.removeUserFromGroup(User.TEST2, Group.USERS);

            // Built by hand with a raw GET, so the error body comes back as a string instead of
            // being parsed into an entity.
            WebResource resource = RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/templatesRefs/" +
                    sourceBp.getHomePageId(), User.TEST2);

            String error = RestHelper.doRawGet(resource, String.class, MediaType.APPLICATION_JSON);

            // With unlicensed authenticated use off, the unlicensed user is refused with the same
            // message a client sending no credentials would get.
            MatcherAssert.assertThat(error, Matchers.containsString("Client must be authenticated to access this resource"));
        }
        finally
        {
            rpc.logIn(User.ADMIN);
            // Removes TEST2 so the next test can create the same user again.
            userHelper.removeUser(User.TEST2);
        }
    }

    @Test
    public void testUnlicensedUserCanNotGetContentTemplateRefWhenEnableUnlicensedAuthenticatedUse()
    {
        rpc.logIn(User.ADMIN);

        try
        {
            // Turning this on lets unlicensed users log in, which changes the refusal message
            // checked below.
            rpc.admin.permissions.enableUnlicensedAuthenticatedUseConfluence();

            userHelper.createUser(User.TEST2);
            userHelper.addUserToGroup(User.TEST2, Group.USERS);

            SpaceBlueprint sourceBp = spaceBlueprintsRestHelper.getSpaceBlueprintByModuleCompleteKey(HELLO_SPACE_BLUEPRINT_KEY,
                    User.ADMIN);
            Assert.assertNotNull(sourceBp.getHomePageId());

            ContentTemplateRef homePageTemplateRef = contentTemplateRestHelper.get(User.TEST2, sourceBp.getHomePageId());
            Assert.assertNotNull(homePageTemplateRef);

            userHelper.removeUserFromGroup(User.TEST2, Group.USERS);

            WebResource resource = RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/templatesRefs/" +
                    sourceBp.getHomePageId(), User.TEST2);

            String error = RestHelper.doRawGet(resource, String.class, MediaType.APPLICATION_JSON);

            // With unlicensed authenticated use on, the refusal names the missing license instead
            // of missing authentication.
            MatcherAssert.assertThat(error, Matchers.containsString("Only licensed user can make this request."));
        }
        finally
        {
            rpc.logIn(User.ADMIN);
            rpc.admin.permissions.disableUnlicensedAuthenticatedUseConfluence();
            // Restores the global setting and deletes TEST2 so later tests start from the default
            // state.
            userHelper.removeUser(User.TEST2);
        }
    }

}
