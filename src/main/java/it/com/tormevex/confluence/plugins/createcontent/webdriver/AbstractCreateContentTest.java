/*
 * Shared base for the browser tests. The product and both clients are injected into static fields,
 * so they are set once for the class. The REST helpers and the AcceptanceTestHelper's rpc cover
 * setup that the browser need not do: installing the plugin, refreshing blueprint tables, looking
 * up and creating spaces. The remaining methods drive the UI through the product's finder and bind
 * page objects to what the browser then shows.
 */
package it.com.tormevex.confluence.plugins.createcontent.webdriver;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.it.AcceptanceTestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;
import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.test.plugin.DefaultPluginHelper;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.BlueprintDialog;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.CreateSpaceDialog;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.model.ItContentBlueprint;
import com.atlassian.confluence.webdriver.pageobjects.page.DashboardPage;
import com.atlassian.confluence.webdriver.pageobjects.page.content.CreatePage;
import com.atlassian.confluence.webdriver.pageobjects.page.content.ViewPage;
import com.atlassian.pageobjects.elements.GlobalElementFinder;

import it.com.tormevex.confluence.plugins.createcontent.rest.BlueprintsAdminRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.SpaceBlueprintsRestHelper;

import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

/** Base of the browser acceptance tests: the tested product, the clients, and the steps that the tests share. */
public abstract class AbstractCreateContentTest
{
    /**
     * The javascriptExecutor initializer reads this static field, so injection must happen before
     * any test instance is constructed.
     */
    @Inject
    protected static ConfluenceTestedProduct product;
    @Inject
    protected static ConfluenceRpcClient rpcClient;
    @Inject
    protected static ConfluenceRestClient restClient;

    /**
     * One helper for the whole class, built when the class loads. Its rpc and base URL back the
     * REST calls below.
     */
    private static final AcceptanceTestHelper helper = new AcceptanceTestHelper();

    /** Runs scripts on the browser's current page, a page of the host. */
    protected final JavascriptExecutor javascriptExecutor = product.getDriver();

    protected static void installHelloPlugin()
    {
        new DefaultPluginHelper(rpcClient, restClient).installPlugin(HelloBlueprintTester.getHelloBlueprintPlugin());
    }

    protected void deleteSpaceIfExists(String spaceKey)
    {
        // Only the key is filled in; the name and homepage are null because the delete goes by
        // key.
        restClient.getAdminSession().spaceService().delete(new Space(spaceKey, null, null));
    }

    /**
     * Logs the shared rpc in as admin before the call, because the admin helper acts as whoever
     * the rpc is logged in as.
     */
    protected void refreshAoTables()
    {
        ConfluenceRpc rpc = helper.getRpc();
        rpc.logIn(User.ADMIN);
        new BlueprintsAdminRestHelper(rpc).refreshAoTables();
    }

    /**
     * A new helper is built on each call from the helper's base URL, and the test user is turned
     * into the rpc User type.
     */
    protected SpaceBlueprint getSpaceBlueprintByModuleCompleteKey(String moduleCompleteKey, UserWithDetails user)
    {
        return new SpaceBlueprintsRestHelper(helper.getBaseUrl()).getSpaceBlueprintByModuleCompleteKey(moduleCompleteKey, asUser(user));
    }

    protected void createSpace(String spaceKey, String name, String description, UUID spaceBlueprintId, Map<String, Object> context,
            UserWithDetails user)
    {
        new SpaceBlueprintsRestHelper(helper.getBaseUrl()).createSpace(spaceKey, name, description, spaceBlueprintId, context, asUser(user));
    }

    /**
     * Only username and password carry over; other details of the user are dropped.
     */
    private static User asUser(UserWithDetails user)
    {
        return new User(user.getUsername(), user.getPassword());
    }

    /**
     * Logging in lands on the dashboard, whose create-space action opens the dialog that is
     * returned.
     */
    protected CreateSpaceDialog loginAndOpenCreateSpaceDialog(UserWithDetails user)
    {
        return product.login(user, DashboardPage.class).clickCreateSpace();
    }

    /**
     * Clicks the page's create button, then binds the dialog that this opens. This assumes the
     * current page has that button.
     */
    protected BlueprintDialog openCreateDialogOnCurrentPage()
    {
        product.getFinder().find(By.id("create-page-button")).click();
        return product.bind(BlueprintDialog.class);
    }

    /** Logs in, chooses the hello blueprint in the Create dialog of the space's home page, gives the title and answers the editor. */
    protected CreatePage loginAndSelectHelloBlueprint(UserWithDetails user, Space space, String title)
    {
        // Logs in straight to the space's view page (its home page), so the Create button below
        // belongs to that space.
        product.login(user, ViewPage.class, space);
        openCreateDialogOnCurrentPage();
        GlobalElementFinder finder = product.getFinder();
        // The blueprint is picked by the data-key attribute holding its module complete key, not
        // by its visible name.
        finder.find(By.cssSelector("#create-content-dialog [data-key='" + ItContentBlueprint.HELLO_BLUEPRINT.getModuleCompleteKey() + "']"))
                .click();
        finder.find(By.cssSelector("#create-content-dialog input[name=title]")).type(title);
        // Moving past the title step opens the editor, which is then bound as a CreatePage.
        finder.find(By.cssSelector("#create-content-dialog .create-dialog-next")).click();
        return product.bind(CreatePage.class);
    }

    protected void createSpaceFromSpaceDialog(UserWithDetails user, String name, String spaceKey, String itemKey)
    {
        throw new UnsupportedOperationException();
    }
}
