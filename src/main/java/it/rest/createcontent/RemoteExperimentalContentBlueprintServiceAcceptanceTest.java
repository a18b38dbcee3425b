/*
 * Acceptance tests that create Confluence content from blueprints through the experimental REST
 * client and check what comes back. setUp logs in as admin and wraps the experimental blueprint
 * client and the standard content client in ContentBlueprintService and ContentService proxies. It
 * then installs the hello blueprint plugin and gives the dark-feature RPC to the shared-drafts
 * rule. Each test builds a ContentBlueprintInstance with createTestInstance, whose blueprint id is
 * a module key plus "@" plus the test space key and whose context is the shared map. It posts the
 * instance and inspects the returned or refetched content. The draft tests switch the site
 * shared-drafts feature on or off to choose between a shared draft and a legacy draft.
 */
package it.rest.createcontent;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintId;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintSpec;
import com.atlassian.confluence.api.service.content.ContentBlueprintService;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.it.AcceptanceTestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.rest.api.model.ExpansionsParser;
import com.atlassian.confluence.rest.client.AbstractRemoteService;
import com.atlassian.confluence.rest.client.RemoteContentServiceImpl;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;
import com.atlassian.confluence.rest.client.proxy.RemoteServiceProxyCreator;
import com.google.common.util.concurrent.MoreExecutors;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;
import it.com.tormevex.confluence.plugins.createcontent.HelloBlueprintPluginHelper;
import it.com.tormevex.confluence.plugins.createcontent.SiteDarkFeatureTestRule;
import it.com.tormevex.confluence.plugins.createcontent.rest.BlueprintsAdminRestHelper;
import it.rest.createcontent.client.RemoteExperimentalContentBlueprintServiceImpl;

import java.util.HashMap;
import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class RemoteExperimentalContentBlueprintServiceAcceptanceTest extends AbstractRestTest {
    private ContentBlueprintService contentBlueprintService;
    /**
     * Expansions sent with every create call, so the returned content carries history, space,
     * version, storage body and ancestors; the context test reads the storage body.
     */
    private Expansion[] expansions = ExpansionsParser.parse("history,space,version,body.storage,ancestors");
    private final String TITLE = "Page created by Remote Acceptance Test";
    private final String VIEW_PERMISSION_USERS = "admin, test1, tom, nicole, hugh";
    /**
     * Blueprint context attached to every instance; JUnit builds a new test object for each test
     * method, so a key added in one test, such as "name", does not reach the others.
     */
    Map<String, Object> context = new HashMap<>();
    private ContentService contentService;

    /**
     * Switches the site-wide shared drafts dark feature; it can only do so once setUp has handed
     * it the dark-feature RPC.
     */
    @Rule
    public SiteDarkFeatureTestRule sharedDrafts = new SiteDarkFeatureTestRule("site-wide.shared-drafts");

    @Override
    public void setUp() throws Exception {
        super.setUp();
        rpc.logIn(User.ADMIN);
        // The direct executor runs each remote request on the calling test thread rather than on a
        // separate pool.
        RemoteExperimentalContentBlueprintServiceImpl remoteService = new RemoteExperimentalContentBlueprintServiceImpl(getProvider(),
                MoreExecutors.newDirectExecutorService());
        contentBlueprintService = RemoteServiceProxyCreator.createProxy(remoteService);
        AbstractRemoteService<ContentService> remoteContentService = new RemoteContentServiceImpl(getProvider(),
                MoreExecutors.newDirectExecutorService());
        contentService = RemoteServiceProxyCreator.createProxy(remoteContentService);
        context.put("viewPermissionUsers", VIEW_PERMISSION_USERS);
        new HelloBlueprintPluginHelper().installHelloBlueprintPlugin(rpc);
        new BlueprintsAdminRestHelper(rpc).refreshAoTables();
        // Has to happen before any test calls enable or disable on the rule.
        sharedDrafts.setDarkFeaturesRpc(rpc.admin.darkFeature);
    }

    @Test
    public void testCreateInstanceCreatePage() {
        assertPageCreatedForSpaceAndTitle(contentBlueprintService
                .createInstance(createTestInstance(ContentStatus.CURRENT, "Page"), expansions));
    }

    @Test
    public void testCreateInstanceCreateSharedDraft() {
        sharedDrafts.enable();

        ContentBlueprintInstance instance =contentBlueprintService
                .createInstance(createTestInstance(ContentStatus.DRAFT, "Draft"), expansions);
        // The draft is read back by its id with DRAFT status, so the title check compares stored
        // content against the create response.
        Content draft = contentService.find().withStatus(ContentStatus.DRAFT).withId(instance.getContent().getId()).fetchOneOrNull();
        Assert.assertEquals(draft.getTitle(), instance.getContent().getTitle());
    }

    @Test
    public void testCreateInstanceCreateLegacyDraft() {
        sharedDrafts.disable();
        // Skips the test instead of failing it when the feature is still on after disable.
        Assume.assumeTrue(!rpc.isDarkFeatureEnabled("site-wide.shared-drafts"));

        ContentBlueprintInstance instance = contentBlueprintService
                .createInstance(createTestInstance(ContentStatus.DRAFT, "Draft"), expansions);

        // With shared drafts off, a legacy draft is expected: a new page draft owned by admin in
        // the test space.
        Assert.assertTrue(rpc.doesDraftExist(Draft.NEW, User.ADMIN.getUsername(), "page", AcceptanceTestHelper.TEST_SPACE.getKey()));
        MatcherAssert.assertThat(instance.getContent().getTitle(), Matchers.is(TITLE + " for Draft"));
    }

    @Test
    public void testCreateInstanceWithContext() {
        sharedDrafts.enable();

        context.put("name", "Marlowe");
        // Uses the hello-blueprint module instead of the default view-result blueprint; the
        // "Marlowe" value put in the context must show up in the generated storage body.
        ContentBlueprintInstance in = createTestInstance(ContentStatus.DRAFT, "Draft", "com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint");
        ContentBlueprintInstance out = contentBlueprintService.createInstance(in, expansions);
        Content draft = out.getContent();
        final String storage = draft.getBody().get(ContentRepresentation.STORAGE).getValue();
        MatcherAssert.assertThat(storage, Matchers.containsString("Marlowe"));
    }

    private void assertPageCreatedForSpaceAndTitle(ContentBlueprintInstance instance) {
        Assert.assertNotNull(instance);
        MatcherAssert.assertThat(instance.getContent().getTitle(), Matchers.is(TITLE + " for Page"));
        MatcherAssert.assertThat(instance.getContent().getSpace().getKey(), Matchers.is(AcceptanceTestHelper.TEST_SPACE.getKey()));
    }

    /**
     * Builds a page in the test space titled TITLE + " for " + title, so "Page" gives "Page
     * created by Remote Acceptance Test for Page". The blueprint id joins the module key to the
     * test space key with "@", and the shared context map becomes the spec context.
     */
    private ContentBlueprintInstance createTestInstance(ContentStatus status, String title,
            String blueprintModuleKey) {
        Content content = Content.builder(ContentType.PAGE)
                .title(TITLE + " for " + title)
                .status(status)
                .space(AcceptanceTestHelper.TEST_SPACE.getKey())
                .build();
        return ContentBlueprintInstance.builder()
                                                    .content(content)
                                                    .contentBlueprintSpec(
                                                            ContentBlueprintSpec.builder()
                                                                    .id(ContentBlueprintId
                                                                            .fromString(blueprintModuleKey + "@" + AcceptanceTestHelper.TEST_SPACE.getKey()))
                                                                    .context(context)
                                                                    .build())
                                                    .build();
    }

    /**
     * Overload that uses the view-result blueprint from the hello blueprint plugin.
     */
    private ContentBlueprintInstance createTestInstance(ContentStatus status, String title)
    {
        return createTestInstance(status, title, "com.atlassian.confluence.plugins.hello-blueprint:view-result-blueprint");
    }

    private AuthenticatedWebResourceProvider getProvider() {
        return rpc.baseResourceProvider;
    }
}
