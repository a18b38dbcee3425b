/*
 * Browser tests of the header's quick-create button. From a page inside a space it should create a
 * child of that page in the same space; from the people directory, which belongs to no space, it
 * should create the page in the user's personal space under its homepage. The personal space is
 * created once before all tests and deleted after them. Both tests type a random title and the
 * text "hello", save, then check the space key, the body text and the last link in the
 * breadcrumbs.
 */
package it.webdriver.selenium3.createcontent;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.test.stateless.ConfluenceStatelessTestRunner;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.atlassian.confluence.util.test.annotations.ExportedTestClass;
import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.webdriver.pageobjects.component.header.Breadcrumbs;
import com.atlassian.confluence.webdriver.pageobjects.page.PeopleDirectoryPage;
import com.atlassian.confluence.webdriver.pageobjects.page.content.CreatePage;
import com.atlassian.confluence.webdriver.pageobjects.page.content.ViewPage;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.UUID;

import javax.inject.Inject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.atlassian.confluence.test.rpc.api.permissions.SpacePermission.REGULAR_PERMISSIONS;
import static com.atlassian.confluence.test.stateless.fixtures.PageFixture.pageFixture;
import static com.atlassian.confluence.test.stateless.fixtures.SpaceFixture.spaceFixture;
import static com.atlassian.confluence.test.stateless.fixtures.UserFixture.userFixture;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

@Ignore("CONFSRVDEV-31064")
@ExportedTestClass
@RunWith (ConfluenceStatelessTestRunner.class)
public class QuickCreateButtonTest {
    // This can be anyone else as well, it doesn't matter.
    @Fixture
    private static UserFixture user = userFixture()
            .username("getsapersonalspace")
            .build();

    // Shared by both tests; set in createPersonalSpace and read again in destroyPersonalSpace.
    private static Space personalSpace;

    // Gives the user regular permissions so a page can be created next to the parent page.
    @Fixture
    private static SpaceFixture globalSpace = spaceFixture()
            .permission(user, REGULAR_PERMISSIONS)
            .build();

    @Fixture
    private static PageFixture parentPage = pageFixture()
            .space(globalSpace)
            .author(user)
            .title("Parent Page")
            .build();

    // These static fields are filled by the test runner; none of them is assigned in this class.
    @Inject
    protected static ConfluenceTestedProduct product;
    @Inject
    protected static ConfluenceRpcClient rpcClient;
    @Inject
    protected static ConfluenceRestClient restClient;

    @BeforeClass
    public static void createPersonalSpace() {
        // The space returned by the RPC call is replaced by a REST lookup that expands the
        // homepage, which testQuickCreateOutsideSpace reads through getHomepageRef().get().
        personalSpace = rpcClient.getAdminSession().createPersonalSpace(user.get());
        personalSpace = restClient.getAdminSession()
                .spaceService()
                .find(new Expansion("homepage"))
                .withKeys(personalSpace.getKey())
                .fetchOrNull();
    }

    @AfterClass
    public static void destroyPersonalSpace() {
        // Runs once after all tests, removing the personal space created for this class.
        restClient.getAdminSession()
                .spaceService()
                .delete(personalSpace);
    }

    @Test
    public void testQuickCreateOnPage() {
        ViewPage viewPage = product.loginAndView(user.get(), parentPage.get());
        Poller.waitUntilTrue(viewPage.getHeader().quickCreatePageVisible());

        // The quick-create button is clicked from the parent page, so the new page is expected to
        // land under it.
        CreatePage createPage = viewPage.getHeader().clickQuickCreatePage();

        String pageName = pageName();
        createPage.setTitle(pageName);

        createPage.getEditor().getContent().type("hello");

        viewPage = createPage.save();

        assertThat(viewPage.getSpaceKey(), is(globalSpace.get().getKey()));
        assertThat(viewPage.getTextContent(), is("hello"));

        Breadcrumbs breadcrumbs = viewPage.getBreadcrumbs();
        // The last link breadcrumb sits at index count minus one; with three breadcrumbs that is
        // index 2, whose text must become the parent page's title.
        Poller.waitUntil(breadcrumbs.getLinkBreadcrumb(breadcrumbs.getBreadcrumbCount() - 1).timed().getText(), is(parentPage.get().getTitle()));
    }

    @Test
    public void testQuickCreateOutsideSpace() {
        // The people directory is outside any space, so quick create has no current space to use.
        PeopleDirectoryPage notAPage = product.login(user.get(), PeopleDirectoryPage.class);
        Poller.waitUntilTrue(notAPage.getHeader().quickCreatePageVisible());

        CreatePage createPage = notAPage.getHeader().clickQuickCreatePage();

        String pageName = pageName();
        createPage.setTitle(pageName);

        createPage.getEditor().getContent().type("hello");

        ViewPage viewPage = createPage.save();

        assertThat(viewPage.getSpaceKey(), is(personalSpace.getKey()));
        assertThat(viewPage.getTextContent(), is("hello"));

        // Relies on the homepage expansion fetched in createPersonalSpace; the new page is
        // expected to sit directly under this homepage.
        Content expectedParent = personalSpace.getHomepageRef().get();
        Breadcrumbs breadcrumbs = viewPage.getBreadcrumbs();
        Poller.waitUntil(breadcrumbs.getLinkBreadcrumb(breadcrumbs.getBreadcrumbCount() - 1).timed().getText(), is(expectedParent.getTitle()));
    }

    private String pageName() {
        // A random UUID keeps titles unique across runs; its four hyphens become spaces, so the
        // suffix is five space-separated hex groups.
        return "Child Page " + UUID.randomUUID().toString().replace("-", " ");
    }
}
