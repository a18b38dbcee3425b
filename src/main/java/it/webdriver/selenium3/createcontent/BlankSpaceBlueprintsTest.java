/*
 * Browser tests for creating a blank space through the create-space dialog and for that dialog's
 * field validation. Before each test the two spaces the tests create are deleted and the index
 * queue is flushed. A user with create-space permission then logs in and opens the blank-space
 * form. Tests fill the form through the dialog and form page objects, or by typing into inputs
 * found by their name attribute. Created spaces are checked through the admin permissions RPC,
 * comparing the creator's permissions with those of a second user who has no fixture permissions.
 * The existing fixture space supplies a taken name and key for the validation tests.
 */
package it.webdriver.selenium3.createcontent;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcSession;
import com.atlassian.confluence.test.rpc.api.permissions.GlobalPermission;
import com.atlassian.confluence.test.rpc.api.permissions.PermissionsRpc;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.ConfluenceStatelessTestRunner;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.CreateSpaceDialog;
import com.atlassian.confluence.webdriver.pageobjects.component.form.AddSpaceForm;
import com.atlassian.confluence.webdriver.pageobjects.page.SpaceDirectoryPage;
import com.atlassian.confluence.webdriver.pageobjects.page.content.ViewPage;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.utils.by.ByJquery;

import it.com.tormevex.confluence.plugins.createcontent.webdriver.AbstractCreateContentTest;

import java.util.List;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

@RunWith(ConfluenceStatelessTestRunner.class)
public class BlankSpaceBlueprintsTest extends AbstractCreateContentTest {
    /**
     * Input name attributes used to find the key and name fields in the dialog.
     */
    private static final String SPACE_KEY_FIELD = "spaceKey";
    private static final String SPACE_NAME_FIELD = "name";
    private static final String VIEW_PERMISSION = "view";

    private static final String PUBLIC_SPACE_KEY = "MB";
    private static final String PRIVATE_SPACE_KEY = "PMB";
    private static final String PUBLIC_SPACE_NAME = "Monkey Brains";
    private static final String PRIVATE_SPACE_NAME = "Private Monkey Brains";
    /**
     * Expected home page title pattern; with "Monkey Brains" it gives "Monkey Brains Home".
     */
    private static final String SPACE_HOME_PAGE = "%s Home";

    @Inject
    private static ConfluenceTestedProduct product;

    @Inject
    private static ConfluenceRpcClient rpcClient;

    @Inject
    private static GlobalElementFinder finder;

    /**
     * Creator of every space in these tests; holds the global create-space permission.
     */
    @Fixture
    private static final UserFixture user = UserFixture.userFixture()
            .globalPermission(GlobalPermission.CREATE_SPACE)
            .build();

    /**
     * Has no permissions of its own, so its permission list shows what a public or private space
     * grants to other users.
     */
    @Fixture
    private static final UserFixture anotherUser = UserFixture.userFixture().build();

    /**
     * Existing space whose name and key are reused to trigger the duplicate-key error.
     */
    @Fixture
    private static final SpaceFixture space = SpaceFixture.spaceFixture()
            .permission(user, SpacePermission.REGULAR_PERMISSIONS)
            .build();

    /**
     * Admin permissions client, fetched once for the class and shared by all tests.
     */
    private static PermissionsRpc permissionsRpc;
    private AddSpaceForm form;
    private CreateSpaceDialog dialog;

    @BeforeClass
    public static void initialise() {
        permissionsRpc = rpcClient.getAdminSession().getPermissionsComponent();
    }

    @Before
    public void setUp() {
        // Removes spaces left by earlier tests so the fixed keys MB and PMB are free to create
        // again.
        deleteSpaceIfExists(PUBLIC_SPACE_KEY);
        deleteSpaceIfExists(PRIVATE_SPACE_KEY);
        rpcClient.getAdminSession().getSystemComponent().flushIndexQueue();
        dialog = loginAndOpenCreateSpaceDialog(user.get());
        form = dialog.clickBlankSpace();
    }


    @Test
    public void createBlankSpace() {
        form.appendToNameAndWaitForValidation(PUBLIC_SPACE_NAME, PUBLIC_SPACE_KEY);
        final ViewPage homePage = dialog.waitForSubmitEnabledAndSubmit(ViewPage.class);
        // Read after the submit has landed on the new home page, so the space already exists.
        List<String> spacePermissionsForCreator = permissionsRpc.getPermissionsForUser(PUBLIC_SPACE_KEY, user.get().getUsername());
        List<String> spacePermissionsForOtherUsers = permissionsRpc.getPermissionsForUser(PUBLIC_SPACE_KEY, anotherUser.get().getUsername());
        Assert.assertThat(homePage.getMetadata("space-key"), Matchers.is(PUBLIC_SPACE_KEY));
        Assert.assertThat(homePage.getTitle(), Matchers.is(String.format(SPACE_HOME_PAGE, PUBLIC_SPACE_NAME)));
        Assert.assertThat(spacePermissionsForCreator, Matchers.hasItem(VIEW_PERMISSION));
        // A public space still gives view to a user who has no fixture permissions.
        Assert.assertThat(spacePermissionsForOtherUsers, Matchers.hasItem(VIEW_PERMISSION));
    }

    @Test
    public void createPrivateBlankSpace() {
        form.appendToNameAndWaitForValidation(PRIVATE_SPACE_NAME, PRIVATE_SPACE_KEY);
        form.setPermissionPrivate(true);
        final ViewPage homePage = dialog.waitForSubmitEnabledAndSubmit(ViewPage.class);
        List<String> spacePermissionsForCreator = permissionsRpc.getPermissionsForUser(PRIVATE_SPACE_KEY, user.get().getUsername());
        List<String> spacePermissionsForOtherUsers = permissionsRpc.getPermissionsForUser(PRIVATE_SPACE_KEY, anotherUser.get().getUsername());
        Assert.assertThat(homePage.getMetadata("space-key"), Matchers.is(PRIVATE_SPACE_KEY));
        Assert.assertThat(homePage.getTitle(), Matchers.is(String.format(SPACE_HOME_PAGE, PRIVATE_SPACE_NAME)));
        Assert.assertThat(spacePermissionsForCreator, Matchers.hasItem(VIEW_PERMISSION));
        // A private space grants the other user nothing, so that list must be empty.
        Assert.assertThat(spacePermissionsForOtherUsers, Matchers.empty());
    }

    @Test
    public void canCreateASpaceFromSpaceDirectory() {
        SpaceDirectoryPage spaceDirectoryPage = product.visit(SpaceDirectoryPage.class);
        // Replaces the dialog and form opened in setUp with ones opened from the space directory,
        // then runs the same steps and checks as createBlankSpace.
        dialog = spaceDirectoryPage.clickAddSpaceFromBlueprint();
        form = dialog.clickBlankSpace();
        createBlankSpace();
    }

    @Test
    public void fieldsPersistWhenErrorOccurs() {
        setField(SPACE_NAME_FIELD, space.get().getName());
        setField(SPACE_KEY_FIELD, space.get().getKey());
        // Private is set before the failing submit so the test can check the setting survives the
        // error.
        form.setPermissionPrivate(true);

        // This should cause a validation error, since the space key has been taken.
        dialog.submitExpectSpaceKeyError();

        Assert.assertThat(getField(SPACE_NAME_FIELD).getValue(), Matchers.is(space.get().getName()));
        Assert.assertThat(getField(SPACE_KEY_FIELD).getValue(), Matchers.is(space.get().getKey()));
        Assert.assertTrue(form.isPermissionPrivate());
    }

    @Test
    public void testSpaceKeyValidation() {
        setField(SPACE_KEY_FIELD, space.get().getKey());
        PageElement spaceKeyError = getFieldError(SPACE_KEY_FIELD);

        Poller.waitUntilTrue(spaceKeyError.timed().isVisible());
        Assert.assertThat(spaceKeyError.getText(), Matchers.containsString("A space with this space key already exists."));
        Poller.waitUntilFalse(dialog.isSubmitButtonEnabled());

        // Appending "a" makes the key differ from the existing one, so the error must go away.
        appendToField(SPACE_KEY_FIELD, "a");
        Poller.waitUntilFalse(spaceKeyError.timed().isVisible());
    }

    @Test
    public void testInvalidCharacterInSpaceKeyValidationChangeError() {
        // Angle brackets are not ASCII letters or digits, so the charset error appears; replacing
        // the value with "a" must clear it.
        setField(SPACE_KEY_FIELD, "<badkey>");
        PageElement spaceKeyError = getFieldError(SPACE_KEY_FIELD);

        Poller.waitUntilTrue(spaceKeyError.timed().isVisible());
        Assert.assertThat(
                spaceKeyError.getText(),
                Matchers.containsString("Space keys may only consist of ASCII letters or numbers (A-Z, a-z, 0-9)")
        );

        setField(SPACE_KEY_FIELD, "a");
        Poller.waitUntilFalse(spaceKeyError.timed().isVisible());
    }

    @Test
    public void validationNotTriggeredWhenKeyPressDoesNotChangeField() {
        // Typing only SHIFT leaves the key field's value unchanged, so neither field's error may
        // appear.
        setField(SPACE_KEY_FIELD, Keys.SHIFT);
        PageElement spaceNameError = getFieldError(SPACE_NAME_FIELD);
        PageElement spaceKeyError = getFieldError(SPACE_KEY_FIELD);

        Poller.waitUntilFalse(
                "Pressing keys that don't change a field should not trigger validation",
                spaceNameError.timed().isVisible()
        );
        Poller.waitUntilFalse(
                "Pressing keys that don't change a field should not trigger validation",
                spaceKeyError.timed().isVisible()
        );
    }

    @Test
    public void formCannotBeSubmittedWhenGoingFromValidToInvalidState() {
        // Sets the name to the existing space's name, then replaces it with that space's key plus
        // 'X'; the backspace removes the 'X' and leaves the existing key as the name. After that
        // last edit the submit button must end up disabled.
        setField(SPACE_NAME_FIELD, space.get().getName());
        setField(SPACE_NAME_FIELD, space.get().getKey() + 'X');
        appendToField(SPACE_NAME_FIELD, Keys.BACK_SPACE);
        Poller.waitUntilFalse(dialog.isSubmitButtonEnabled());
    }

    private PageElement getFieldError(String fieldName) {
        // The jQuery "~" selector matches a div.error that follows the named input as a sibling;
        // unlike getField, it is not limited to #create-dialog.
        return finder.find(ByJquery.$("input[name=" + fieldName + "] ~ div.error"));
    }

    /**
     * Clears the field, then types; the CharSequence parameter lets Selenium Keys values such as
     * SHIFT be typed.
     */
    private void setField(String fieldName, CharSequence value) {
        PageElement field = getField(fieldName);
        field.clear();
        field.type(value);
    }

    private PageElement getField(String fieldName) {
        return finder.find(By.cssSelector(String.format("#create-dialog input[name=%s]", fieldName)));
    }

    /**
     * Types without clearing, so the value is added to the end of what the field already holds.
     */
    private void appendToField(String fieldName, CharSequence value) {
        PageElement field = finder.find(By.cssSelector(String.format("#create-dialog input[name=%s]", fieldName)));
        field.type(value);
    }
}
