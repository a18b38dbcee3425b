// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.component.blueprint;

import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.webdriver.pageobjects.component.PageComponent;
import com.atlassian.confluence.webdriver.pageobjects.component.form.AddSpaceForm;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import javax.inject.Inject;

public class CreateSpaceDialog implements PageComponent {
    @Inject
    private ConfluenceTestedProduct product;
    @ElementBy(cssSelector = "#create-dialog")
    private PageElement dialog;
    @ElementBy(cssSelector = "#create-dialog .blank-space")
    private PageElement blankSpace;
    @ElementBy(cssSelector = "#create-dialog .create-dialog-submit-button")
    private PageElement submit;
    @ElementBy(cssSelector = "#create-dialog input[name=spaceKey] ~ div.error")
    private PageElement spaceKeyError;

    @WaitUntil
    public void waitForDialog() {
        Poller.waitUntilTrue("The create-space dialog did not open", dialog.timed().isVisible());
    }

    public AddSpaceForm clickBlankSpace() {
        blankSpace.click();
        return product.bind(AddSpaceForm.class);
    }

    public TimedCondition isSubmitButtonEnabled() {
        return submit.timed().isEnabled();
    }

    public <P> P waitForSubmitEnabledAndSubmit(Class<P> type) {
        Poller.waitUntilTrue("The create-space dialog cannot be submitted", isSubmitButtonEnabled());
        submit.click();
        return product.bind(type);
    }

    /** Sends the form whatever the state of its submit button, and waits for the host to answer with the form and a space key error. */
    public void submitExpectSpaceKeyError() {
        product.getDriver().executeScript("document.forms.cs.submit()");
        Poller.waitUntilTrue("The host did not answer", () -> product.getDriver().getCurrentUrl().endsWith("/spaces/createspace.action"));
        Poller.waitUntilTrue("No space key error", spaceKeyError.timed().isVisible());
    }
}
