/*
 * Acceptance tests for the content blueprint REST endpoints, run against a live instance with the
 * hello-blueprint plugin installed. Each test starts from setUp, which logs in as admin, installs
 * the plugin if absent and deletes all content blueprints through the REST helper. The tests then
 * create blueprints, pages and drafts through ContentBlueprintsRestHelper and check the returned
 * entities. Tests that need extra rights or features grant or enable them first. The shared-draft
 * test switches its feature off again in a finally block.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.AcceptanceTestHelper;
import com.atlassian.confluence.it.SpacePermission;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;
import com.atlassian.confluence.plugins.createcontent.rest.entities.BlueprintDraftEntity;
import com.atlassian.confluence.plugins.createcontent.rest.entities.PageEntity;
import com.atlassian.plugin.ModuleCompleteKey;
import com.google.common.collect.ImmutableMap;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;
import it.com.tormevex.confluence.plugins.createcontent.matchers.LabelMatcher;
import it.com.tormevex.confluence.plugins.createcontent.rest.ContentBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.webdriver.HelloBlueprintTester;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class ContentBlueprintRestAcceptanceTest extends AbstractRestTest
{
    private static final String PAGE_TITLE = "I am the title";
    /**
     * Passed where the blueprint needs no input, such as the view-result blueprint used by the
     * page tests.
     */
    private static final Map<String, Object> EMPTY_CONTEXT = Collections.<String, Object>emptyMap();
    /**
     * Draft input: the title the draft tests expect back, and a space-separated label string that
     * should become the labels one, two and three.
     */
    private static final Map<String, Object> CREATE_CONTEXT = ImmutableMap.<String, Object>of(
        "title",
        PAGE_TITLE,
        "labelsString",
        "one two three"
    );


    private ContentBlueprintsRestHelper contentBpRest;



    @Override
    public void setUp() throws Exception
    {
        super.setUp();

        rpc.logIn(User.ADMIN);

        rpc.getPluginHelper().installPluginIfNotInstalled(HelloBlueprintTester.getHelloBlueprintPlugin());

        contentBpRest = new ContentBlueprintsRestHelper(baseUrl);
        // Clearing every content blueprint first keeps blueprints created by earlier tests, such
        // as the user-created one, from affecting lookups here.
        contentBpRest.deleteAllContentBlueprints(User.ADMIN);
    }

    @Test
    public void testUserCreatedBlueprint()
    {
        // Builds a blueprint that no plugin module defines; it names the hello-blueprint module
        // key and carries one content template ref and one index page template ref.
        ContentBlueprint blueprint = new ContentBlueprint();

        blueprint.setI18nNameKey("My name");
        blueprint.setModuleCompleteKey("com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint");

        ContentTemplateRef contentTemplateRef = new ContentTemplateRef(null, 12345L, "", "MyName", false, blueprint);
        ContentTemplateRef indexPageTemplateRef = new ContentTemplateRef(null, 0L, "", "MyIndexName", false, blueprint);

        blueprint.setIndexPageTemplateRef(indexPageTemplateRef);
        blueprint.setContentTemplateRefs(Arrays.asList(contentTemplateRef));

        ContentBlueprint result = contentBpRest.createContentBlueprint(blueprint, User.ADMIN);
        // The server must give the stored blueprint an id; the local object was built without one.
        Assert.assertNotNull(result.getId());
    }

    @Test
    public void testPluginBackedBlueprintHasId()
    {
        // Blueprints that come from plugin modules must also have ids, since other endpoints look
        // blueprints up by id.
        ContentBlueprint blueprint = contentBpRest.getByPluginModuleKey(new ModuleCompleteKey("com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint"), User.ADMIN);
        Assert.assertNotNull(blueprint.getId());
    }

    @Test
    public void testCreatePageFromBlueprint()
    {
        PageEntity page = contentBpRest.createPage(User.ADMIN, AcceptanceTestHelper.TEST_SPACE.getKey(), 0L,
            "com.atlassian.confluence.plugins.hello-blueprint:view-result-blueprint", EMPTY_CONTEXT);

        // The expected title text comes from the view-result blueprint itself, because the empty
        // context supplies no title.
        Assert.assertTrue(page.getTitle().contains("Saying howdy from this moment in time"));
        Assert.assertEquals(AcceptanceTestHelper.TEST_SPACE.getKey(), page.getSpaceKey());
    }

    @Test
    public void testCreateDraftFromBlueprint() throws Exception
    {
        performCreateDraftFromBlueprint();
    }

    @Test
    public void testCreateSharedDraftFromBlueprint() throws Exception
    {
        // The dark feature key is "shared-drafts." plus the test space key, so shared drafts are
        // switched on only for that space.
        rpc.getDarkFeaturesHelper().enableSiteFeature("shared-drafts." + AcceptanceTestHelper.TEST_SPACE.getKey());

        try
        {
            performCreateDraftFromBlueprint();
        }
        finally
        {
            // Disabling in finally keeps the feature from leaking into later tests even when the
            // draft checks fail.
            rpc.getDarkFeaturesHelper().disableSiteFeature("shared-drafts." + AcceptanceTestHelper.TEST_SPACE.getKey());
        }
    }

    @Test
    public void testAnonymousCreatePageFromBlueprint()
    {
        // Anonymous users need site-wide use plus edit and view rights in the test space before
        // they can create content there.
        rpc.grantAnonymousUsePermission();
        rpc.grantAnonymousPermission(SpacePermission.PAGE_EDIT, AcceptanceTestHelper.TEST_SPACE);
        rpc.grantAnonymousPermission(SpacePermission.VIEW, AcceptanceTestHelper.TEST_SPACE);

        PageEntity page = contentBpRest.createPage(User.ANONYMOUS, AcceptanceTestHelper.TEST_SPACE.getKey(), 0L,
            "com.atlassian.confluence.plugins.hello-blueprint:view-result-blueprint", EMPTY_CONTEXT);

        Assert.assertTrue(page.getTitle().contains("Saying howdy from this moment in time"));
        Assert.assertEquals(AcceptanceTestHelper.TEST_SPACE.getKey(), page.getSpaceKey());
    }

    @Test
    public void testAnonymousCreateDraftFromBlueprint()
    {
        rpc.grantAnonymousUsePermission();
        rpc.grantAnonymousPermission(SpacePermission.PAGE_EDIT, AcceptanceTestHelper.TEST_SPACE);
        rpc.grantAnonymousPermission(SpacePermission.VIEW, AcceptanceTestHelper.TEST_SPACE);

        BlueprintDraftEntity draft = contentBpRest.createDraft(User.ANONYMOUS,
                AcceptanceTestHelper.TEST_SPACE, null, "com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", CREATE_CONTEXT);
        Assert.assertEquals(PAGE_TITLE, draft.getTitle());
        Assert.assertEquals(AcceptanceTestHelper.TEST_SPACE.getKey(), draft.getSpaceKey());
        // A draft id of 0 is expected only while site-wide shared drafts are off; with that
        // feature on the draft id is not checked.
        if (!rpc.isDarkFeatureEnabled("site-wide.shared-drafts"))
        {
            Assert.assertEquals(0L, draft.getDraftId());
        }
    }

    private void performCreateDraftFromBlueprint()
    {
        BlueprintDraftEntity draft = contentBpRest.createDraft(User.ADMIN,
                AcceptanceTestHelper.TEST_SPACE, null, "com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", CREATE_CONTEXT);
        MatcherAssert.assertThat(draft.getTitle(), Matchers.is(PAGE_TITLE));
        MatcherAssert.assertThat(draft.getSpaceKey(), Matchers.is(AcceptanceTestHelper.TEST_SPACE.getKey()));
        // The same id is used both in the expected edit URL and to fetch the labels, so both
        // checks depend on a real stored draft.
        long id = draft.getDraftId();
        String expectedUrl = rpc.getConfiguredBaseUrl() + "/plugins/createcontent/draft-createpage.action?draftId=" + id;
        // containsString rather than equality lets the returned URL carry more text around the
        // base URL and draft id.
        MatcherAssert.assertThat(draft.getUrl(), Matchers.containsString(expectedUrl));
        // Expects the blueprint's own hello-blueprint label plus one label per word of "one two
        // three", in any order, and nothing else.
        MatcherAssert.assertThat(rpc.getLabels(id), Matchers.containsInAnyOrder(LabelMatcher.hasName("hello-blueprint"), LabelMatcher.hasName("one"), LabelMatcher.hasName("two"), LabelMatcher.hasName("three")));
    }
}
