/*
 * Browser test checking that an expand macro's body starts hidden, becomes visible after its
 * control is clicked, and then shows the rendered wiki text. Static fixtures build a user, a space
 * granting that user regular permissions, and a page that user wrote containing the macro in wiki
 * markup. The injected product logs in and opens that page. The nested page component finds the
 * macro's elements by CSS class and hands back timed conditions and queries, which the test polls
 * instead of reading values once.
 */
package it.webdriver.selenium3.macros.expand;

import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.ConfluenceStatelessTestRunner;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.atlassian.confluence.util.test.annotations.ExportedTestClass;
import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.webdriver.pageobjects.component.PageComponent;
import com.atlassian.confluence.webdriver.pageobjects.page.content.ViewPage;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * <p>Test the Confluence expand-macro, which allows the user to open and close expandable text</p>
 *
 */
@RunWith(ConfluenceStatelessTestRunner.class)
@ExportedTestClass
public class ExpandMacroWebDriverTest {

    /**
     * Static, so the runner's injected product is shared by every test in the class.
     */
    @Inject
    private static ConfluenceTestedProduct product;

    @Fixture
    private static final UserFixture user = UserFixture.userFixture().build();

    /**
     * Must be declared after the user fixture, since Java forbids a static initializer from
     * reading a later static field.
     */
    @Fixture
    private static final SpaceFixture space = SpaceFixture.spaceFixture().permission(user, SpacePermission.REGULAR_PERMISSIONS).build();

    /**
     * The asterisks and plus signs are wiki formatting, so the rendered text the test expects is
     * "For a monkey or made of monkey?" without them.
     */
    @Fixture
    private static final PageFixture page = PageFixture.pageFixture()
            .space(space)
            .author(user)
            .title("expand macro test")
            .content(
                    "{expand:Monkey Trousers}*For* a monkey or +made+ of monkey?{expand}",
                    ContentRepresentation.WIKI
            ).build();

    @Test
    public void expandedContentBecomesVisibleAfterOpening() {
        final ViewPage viewPage = product.loginAndView(user.get(), page.get());

        // Binding the component runs its WaitUntil method, so the container is already visible
        // before any assertion below.
        final ExpandMacro macro = viewPage.getComponent(ExpandMacro.class);
        // The expand content should be initially hidden
        Poller.waitUntilFalse("Expand content should not be initially visible", macro.expandContentVisibility());
        // Click on the expand control, should open the expand content
        macro.clickExpandControl();
        // The expand-content element should become visible
        Poller.waitUntilTrue("Expand content should have become visible", macro.expandContentVisibility());
        // Now that the expand-content element is considered visible, check the text inside it
        Poller.waitUntil("Expand macro content was not as expected", macro.expandContent(), Matchers.containsString("For a monkey or made of monkey?"));
    }

    public static class ExpandMacro implements PageComponent {
        @ElementBy(className = "expand-container")
        PageElement expandContainer;
        @ElementBy(className = "expand-content")
        PageElement expandContent;
        @ElementBy(className = "expand-control")
        PageElement expandControl;

        /**
         * Ensure that the component can be found on the page
         */
        @WaitUntil
        public void expandContainerIsVisible() {
            // If the container never becomes visible within the poll timeout, this throws and
            // binding the component fails.
            Poller.waitUntilTrue("Waiting for expand-macro container to become visible",
                    expandContainer.timed().isVisible());
        }

        public TimedCondition expandContentVisibility() {
            // The condition is re-evaluated on every poll, so one method serves both the hidden
            // check before the click and the visible check after it.
            return expandContent.timed().isVisible();
        }

        public TimedQuery<String> expandContent() {
            return expandContent.timed().getText();
        }

        public void clickExpandControl() {
            // A single click with no wait; callers poll afterwards for its effect.
            expandControl.click();
        }
    }
}
