// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.component.form;

import com.atlassian.confluence.webdriver.pageobjects.component.PageComponent;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import org.hamcrest.Matchers;

public class AddSpaceForm implements PageComponent {
    @ElementBy(cssSelector = "#create-dialog form")
    private PageElement form;
    @ElementBy(cssSelector = "#create-dialog input[name=name]")
    private PageElement name;
    @ElementBy(cssSelector = "#create-dialog input[name=spaceKey]")
    private PageElement spaceKey;
    @ElementBy(cssSelector = "#create-dialog input[name=private]")
    private PageElement isPrivate;

    @WaitUntil
    public void waitForForm() {
        Poller.waitUntilTrue("The blank-space form did not open", form.timed().isVisible());
    }

    public void appendToNameAndWaitForValidation(String text, String expectedKey) {
        name.type(text);
        Poller.waitUntil("The space key was not made from the name", spaceKey.timed().getValue(), Matchers.is(expectedKey));
    }

    public void setPermissionPrivate(boolean value) {
        if (isPermissionPrivate() != value) {
            isPrivate.click();
        }
    }

    public boolean isPermissionPrivate() {
        return isPrivate.isSelected();
    }
}
