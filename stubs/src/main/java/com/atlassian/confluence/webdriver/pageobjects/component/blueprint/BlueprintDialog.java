// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.component.blueprint;

import com.atlassian.confluence.webdriver.pageobjects.component.PageComponent;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

public class BlueprintDialog implements PageComponent {
    @ElementBy(cssSelector = "#create-content-dialog")
    private PageElement dialog;
    @ElementBy(cssSelector = "#create-content-dialog .show-more")
    private PageElement showMore;
    @ElementBy(cssSelector = "#create-content-dialog .cancel")
    private PageElement cancel;

    @WaitUntil
    public void waitForDialog() {
        Poller.waitUntilTrue("The Create dialog did not open", dialog.timed().isVisible());
    }

    public TimedCondition isShowMoreLinkVisible() {
        return showMore.timed().isVisible();
    }

    public void clickCancel() {
        cancel.click();
        Poller.waitUntilFalse("The Create dialog did not close", dialog.timed().isVisible());
    }

    public void cancel() {
        clickCancel();
    }

    /**
     * In this stub, this method and the three below always throw UnsupportedOperationException,
     * whereas the framework's dialog works on the dialog in the browser.
     */
    public void waitForBlueprints() {
        throw new UnsupportedOperationException();
    }

    public void clickShowMore() {
        throw new UnsupportedOperationException();
    }

    public void waitForShowMoreHidden() {
        throw new UnsupportedOperationException();
    }

    public String getSelectedTemplate() {
        throw new UnsupportedOperationException();
    }
}
