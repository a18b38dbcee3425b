/*
 * Browser tests of blueprint and user-template promotion in a space: while anything is promoted on
 * the space templates admin screen, the create dialog should show a "show more" link, and demoting
 * everything should hide it. Most tests build their own space under the key OS, from either the
 * hello space blueprint or the blank space blueprint, then drive the templates page and the create
 * dialog as the admin fixture. Before each test, setUp deletes any leftover OS space, clears
 * browser local storage and calls refreshAoTables, so one test's state cannot carry into the next.
 * The global templates screen is checked to offer no promote or demote link at all.
 */
package it.webdriver.selenium3.createcontent;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;
import com.atlassian.confluence.test.plugin.UploadablePlugin;
import com.atlassian.confluence.test.plugin.UploadablePluginBuilder;
import com.atlassian.confluence.test.stateless.ConfluenceStatelessTestRunner;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.BlueprintDialog;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.InitCreateDialogPage;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.model.ItContentBlueprint;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.model.ItContentTemplateRef;
import com.atlassian.confluence.webdriver.pageobjects.page.DashboardPage;
import com.atlassian.confluence.webdriver.pageobjects.page.admin.templates.SpaceTemplatesPage;
import com.atlassian.pageobjects.elements.query.Poller;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import it.com.tormevex.confluence.plugins.createcontent.pageobjects.BlueprintGlobalTemplatesPage;
import it.com.tormevex.confluence.plugins.createcontent.pageobjects.BlueprintSpaceTemplatesPage;
import it.com.tormevex.confluence.plugins.createcontent.webdriver.AbstractCreateContentTest;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.atlassian.confluence.test.rpc.api.permissions.GlobalPermission.CONFLUENCE_ADMIN;
import static com.atlassian.confluence.test.rpc.api.permissions.GlobalPermission.CREATE_SPACE;
import static com.atlassian.confluence.test.rpc.api.permissions.SpacePermission.ADMIN_PERMISSIONS;
import static com.atlassian.confluence.test.stateless.fixtures.UserFixture.userFixture;
import static com.atlassian.pageobjects.elements.query.Poller.waitUntilFalse;
import static com.atlassian.pageobjects.elements.query.Poller.waitUntilTrue;
import static it.com.tormevex.confluence.plugins.createcontent.TestUtils.getTestResource;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

@RunWith (ConfluenceStatelessTestRunner.class)
public class PromotedBlueprintTest extends AbstractCreateContentTest {
    // The item key is what the space dialog selects, while the blueprint key below is used to look
    // up the SpaceBlueprint whose id createSpace needs.
    private static final String HELLO_SPACE_BLUEPRINT_ITEM_KEY = "com.atlassian.confluence.plugins.hello-blueprint:hello-space-blueprint-item";
    private static final String HELLO_SPACE_BLUEPRINT_KEY = "com.atlassian.confluence.plugins.hello-blueprint:my-space-blueprint";

    // Every test that builds its own space reuses this key, which is why setUp deletes it first.
    private static final String SPACE_KEY = "OS";
    private static final String SPACE_NAME = "Outer Space";

    private static final String USER_TEMPLATE_TITLE = "User Template";

    // Never written to in this class, so each createSpace call receives an empty map.
    private Map<String, Object> emptyMap = Maps.newHashMap();

    // This user only has the create-space permission and is used for the dialog-driven flows.
    @Fixture
    private static UserFixture user = userFixture()
            .globalPermission(CREATE_SPACE)
            .build();

    // The admin drives the template admin screens and the space-creation calls.
    @Fixture
    private static UserFixture admin = userFixture()
            .globalPermission(CONFLUENCE_ADMIN)
            .build();

    // Grants the admin full space permissions; the user-template tests use this existing space
    // rather than OS.
    @Fixture
    private static SpaceFixture space = SpaceFixture.spaceFixture().permission(admin, ADMIN_PERMISSIONS).build();

    @BeforeClass
    public static void initialise() {
        // Runs once for the whole class; the hello blueprint keys above are looked up in every
        // test that builds from that blueprint.
        installHelloPlugin();
    }

    @Before
    public void setUp() throws Exception {
        // A test that stopped part way can leave OS behind, so each test starts with no space
        // under that key.
        deleteSpaceIfExists(SPACE_KEY);
        // The `localStorage &&` guard skips the clear where local storage is undefined; clearing
        // it stops client-side state left by an earlier test from affecting the dialog.
        javascriptExecutor.executeScript("localStorage && localStorage.clear();");
        refreshAoTables();
    }

    @Ignore("CONFSRVDEV-31064")
    @Test
    public void promotedItemsShownForHelloSpaceBlueprint() throws Exception {
        // The space is created through the space dialog as the non-admin user, not through
        // createSpace, so this flow is exercised end to end.
        createSpaceFromSpaceDialog(user.get(), SPACE_NAME, SPACE_KEY, HELLO_SPACE_BLUEPRINT_ITEM_KEY);

        Poller.waitUntilTrue("Show more link not present for a blueprint with promoted items",
                openCreateDialogOnCurrentPage().isShowMoreLinkVisible());
    }

    @Ignore("CONFSRVDEV-31064")
    @Test
    public void showMoreRemovedAfterThreeUses() throws Exception {
        // The next three calls each count as one use of the show-more link, so after the third the
        // link is expected to be gone for this space.
        createSpaceFromSpaceDialog(user.get(), SPACE_NAME, SPACE_KEY, HELLO_SPACE_BLUEPRINT_ITEM_KEY);

        verifyShowMore();
        verifyShowMore();
        verifyShowMore();

        Poller.waitUntilFalse("Show more link present after being used three times for this space",
                openCreateDialogOnCurrentPage().isShowMoreLinkVisible());
    }

    @Test
    public void promoteAndDemoteBlueprintFromAdminScreen() throws Exception {
        // createSpace takes a blueprint id rather than a module key, so the blueprint is resolved
        // first.
        SpaceBlueprint helloSpaceBlueprint = getSpaceBlueprintByModuleCompleteKey(HELLO_SPACE_BLUEPRINT_KEY, admin.get());

        createSpace(SPACE_KEY, SPACE_NAME, "", helloSpaceBlueprint.getId(), emptyMap, admin.get());
        // fetchOrNull returns null when no space matches, which the following assertion turns into
        // a clear failure.
        Space helloSpace = restClient.getAdminSession().spaceService().find().withKeys(SPACE_KEY).fetchOrNull();
        assertThat(helloSpace, notNullValue());

        BlueprintSpaceTemplatesPage spaceTemplatesPage = product.login(admin.get(), BlueprintSpaceTemplatesPage.class, helloSpace);

        // Demoting both blueprints is meant to leave nothing promoted, so the create dialog opened
        // below should have no show-more link.
        spaceTemplatesPage.demote(ItContentBlueprint.HELLO_BLUEPRINT);
        spaceTemplatesPage.demote(ItContentBlueprint.HOWDY_BLUEPRINT);

        // Reloading the page makes isPromoted read the saved state rather than what the last click
        // left on screen.
        product.visit(BlueprintSpaceTemplatesPage.class, helloSpace);
        assertFalse(spaceTemplatesPage.isPromoted(ItContentBlueprint.HELLO_BLUEPRINT));
        assertFalse(spaceTemplatesPage.isPromoted(ItContentBlueprint.HOWDY_BLUEPRINT));

        final BlueprintDialog dialog = openCreateDialogOnCurrentPage();
        waitUntilFalse(dialog.isShowMoreLinkVisible());
        // The dialog is closed so it does not block the next clicks on the templates page.
        dialog.clickCancel();

        // Promoting one blueprint should be enough to bring the show-more link back.
        spaceTemplatesPage.promote(ItContentBlueprint.HELLO_BLUEPRINT);
        product.visit(BlueprintSpaceTemplatesPage.class, helloSpace);
        assertTrue(spaceTemplatesPage.isPromoted(ItContentBlueprint.HELLO_BLUEPRINT));
        Poller.waitUntilTrue(openCreateDialogOnCurrentPage().isShowMoreLinkVisible());
    }

    @Test
    public void blueprintRemainsPromotedAfterTemplateEdit() throws Exception {
        // This test uses the blank space blueprint, whose space is asserted elsewhere to start
        // with HOWDY_BLUEPRINT not promoted, so the promotion here is explicit.
        SpaceBlueprint blankSpaceBlueprint = getSpaceBlueprintByModuleCompleteKey("com.atlassian.confluence.plugins.confluence-create-content-plugin:create-blank-space-blueprint", admin.get());

        createSpace(SPACE_KEY, SPACE_NAME, "", blankSpaceBlueprint.getId(), emptyMap, admin.get());
        Space helloSpace = restClient.getAdminSession().spaceService().find().withKeys(SPACE_KEY).fetchOrNull();
        assertThat(helloSpace, notNullValue());

        BlueprintSpaceTemplatesPage templatesPage = product.login(admin.get(), BlueprintSpaceTemplatesPage.class, helloSpace);
        templatesPage.promote(ItContentBlueprint.HOWDY_BLUEPRINT);

        // The page returned after saving the edited template is used from here on in place of
        // templatesPage.
        SpaceTemplatesPage spaceTemplatesPage = templatesPage.editAndSaveTemplateContent(ItContentTemplateRef.HOWDY_TEMPLATE, "Foo");

        // The promotion must survive the edit of the blueprint's template content.
        assertTrue(spaceTemplatesPage.isPromoted(ItContentBlueprint.HOWDY_BLUEPRINT));

        final BlueprintDialog blueprintDialog = openCreateDialogOnCurrentPage();
        waitUntilTrue(blueprintDialog.isShowMoreLinkVisible());
        blueprintDialog.cancel();

        // Demote again, then reload so the check below reads the saved state.
        spaceTemplatesPage.demote(ItContentBlueprint.HOWDY_BLUEPRINT);

        spaceTemplatesPage = product.visit(BlueprintSpaceTemplatesPage.class, helloSpace);
        assertFalse(spaceTemplatesPage.isPromoted(ItContentBlueprint.HOWDY_BLUEPRINT));
    }

    @Test
    public void noPromoteLinkInGlobalTemplateScreen() throws Exception {
        BlueprintGlobalTemplatesPage globalTemplatesPage = product.login(admin.get(), BlueprintGlobalTemplatesPage.class);
        // Promotion only applies inside a space, so the global screen must not offer the link.
        assertFalse(globalTemplatesPage.hasPromoteOrDemoteLink(ItContentBlueprint.HOWDY_BLUEPRINT));
    }

    @Test
    public void promotedBlueprintsDeletedForSpaceWhenSpaceIsDeleted() throws Exception {
        SpaceBlueprint helloSpaceBlueprint = getSpaceBlueprintByModuleCompleteKey(HELLO_SPACE_BLUEPRINT_KEY, admin.get());

        createSpace(SPACE_KEY, SPACE_NAME, "", helloSpaceBlueprint.getId(), emptyMap, admin.get());
        Space spaceOne = restClient.getAdminSession().spaceService().find().withKeys(SPACE_KEY).fetchOrNull();
        assertThat(spaceOne, notNullValue());

        BlueprintSpaceTemplatesPage spaceTemplatesPage = product.login(admin.get(), BlueprintSpaceTemplatesPage.class, spaceOne);

        // A space built from the hello space blueprint starts with HOWDY_BLUEPRINT already
        // promoted.
        assertTrue(spaceTemplatesPage.isPromoted(ItContentBlueprint.HOWDY_BLUEPRINT));

        deleteSpaceIfExists(spaceOne.getKey());
        // The index queue is flushed after deletion, before the same key is reused for a new
        // space.
        rpcClient.getAdminSession().getSystemComponent().flushIndexQueue();

        // The second space reuses the same key but comes from the blank blueprint, so any
        // promotion seen there could only have survived the deletion.
        SpaceBlueprint blankSpaceBlueprint = getSpaceBlueprintByModuleCompleteKey("com.atlassian.confluence.plugins.confluence-create-content-plugin:create-blank-space-blueprint", admin.get());

        createSpace(SPACE_KEY, SPACE_NAME, "", blankSpaceBlueprint.getId(), emptyMap, admin.get());
        Space spaceTwo = restClient.getAdminSession().spaceService().find().withKeys(SPACE_KEY).fetchOrNull();
        assertThat(spaceTwo, notNullValue());

        spaceTemplatesPage = product.visit(BlueprintSpaceTemplatesPage.class, spaceTwo);
        // HOWDY_BLUEPRINT must not be promoted here, which shows the first space's promotion
        // records went away with it.
        assertFalse(spaceTemplatesPage.isPromoted(ItContentBlueprint.HOWDY_BLUEPRINT));
    }

    @Test
    public void promoteAndDemoteTemplatesFromAdminScreen() throws Exception {
        // User templates are promoted and checked by the id createTemplate returns, not by a
        // blueprint constant.
        long templateId = rpcClient.getAdminSession().createTemplate(USER_TEMPLATE_TITLE, "Foo", space.get());
        BlueprintSpaceTemplatesPage spaceTemplatesPage = product.login(admin.get(), BlueprintSpaceTemplatesPage.class, space.get());
        spaceTemplatesPage.promoteUserTemplate(templateId);

        spaceTemplatesPage = product.visit(BlueprintSpaceTemplatesPage.class, space.get());
        // Reloading before the check makes it read the saved promotion rather than the clicked
        // page.
        assertTrue(spaceTemplatesPage.isPromoted(templateId));

        final BlueprintDialog dialog = openCreateDialogOnCurrentPage();
        waitUntilTrue(dialog.isShowMoreLinkVisible());
        dialog.clickCancel();

        // After demoting the only promoted template, both the admin screen and the create dialog
        // should show no promotion.
        spaceTemplatesPage.demoteUserTemplate(templateId);
        spaceTemplatesPage = product.visit(BlueprintSpaceTemplatesPage.class, space.get());
        assertFalse(spaceTemplatesPage.isPromoted(templateId));
        waitUntilFalse(openCreateDialogOnCurrentPage().isShowMoreLinkVisible());
    }

    @Test
    public void noPromoteLinkInGlobalUserTemplateScreen() throws Exception {
        // A null space is passed because this template is checked on the global screen, not in a
        // space.
        long templateId = rpcClient.getAdminSession().createTemplate(USER_TEMPLATE_TITLE, "Foo", null);
        BlueprintGlobalTemplatesPage globalTemplatesPage = product.login(admin.get(), BlueprintGlobalTemplatesPage.class);

        assertFalse(globalTemplatesPage.hasPromoteOrDemoteLink(templateId));
    }

    @Ignore
    @Test
    public void unpromotedTemplatesShownWhenDefaultSelectionExists() throws Exception {
        // Create a plugin that has a selectable blueprint via a URL param
        UploadablePluginBuilder builder = new UploadablePluginBuilder("blueprint.selector.plugin.key", "Blueprint Selector plugin")
                .addFile("atlassian-plugin.xml", getTestResource("selector-plugin/plugin-descriptor.xml"))
                .addFile("i18n.properties", getTestResource("selector-plugin/i18n.properties"))
                .addFile("template.xml", getTestResource("selector-plugin/template.xml"))
                .addFile("blueprint-selector.js", getTestResource("selector-plugin/blueprint-selector.js"));

        // Installation is skipped when the plugin is already present, so repeated runs do not fail
        // on reinstalling it.
        UploadablePlugin selectorPlugin = builder.buildUploadablePlugin();
        if (!rpcClient.getAdminSession().getPluginComponent().isPluginInstalled(selectorPlugin)) {
            rpcClient.getAdminSession().getPluginComponent().installPlugin(selectorPlugin);
        }

        // Create a Space, which will promote the HELLO_BLUEPRINT_ITEM to the top level of the "Create" dialog
        createSpaceFromSpaceDialog(user.get(), SPACE_NAME, SPACE_KEY, HELLO_SPACE_BLUEPRINT_ITEM_KEY);

        // Check that the "bp-item" exists and shows up
        DashboardPage dashboardPage = product.login(user.get(), InitCreateDialogPage.class, ImmutableMap.of("selectBp1", "1"));
        // The dialog is opened on the dashboard through the selectBp1=1 parameter passed at login.
        final BlueprintDialog createDialog = dashboardPage.getBlueprintDialog();
        createDialog.waitForBlueprints();
        // now() reads the link state once instead of polling; waitForBlueprints above runs first
        // so the read happens after the list has loaded.
        assertFalse(createDialog.isShowMoreLinkVisible().now());
        // The URL parameter is expected to preselect the selector plugin's bp-item, which hides
        // show-more even though the hello item is promoted.
        assertThat(createDialog.getSelectedTemplate(), is("blueprint.selector.plugin.key:bp-item"));
    }

    // Opens the create dialog, waits for its blueprints, requires show-more to be visible, clicks
    // it, waits for it to hide and cancels; showMoreRemovedAfterThreeUses counts each call as one
    // use.
    private void verifyShowMore() {
        BlueprintDialog blueprintDialog = openCreateDialogOnCurrentPage();
        blueprintDialog.waitForBlueprints();
        waitUntilTrue(blueprintDialog.isShowMoreLinkVisible());
        blueprintDialog.clickShowMore();
        blueprintDialog.waitForShowMoreHidden();
        blueprintDialog.cancel();
    }
}
