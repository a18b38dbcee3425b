// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.page.content;

import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

public class CreatePage {
    @Inject
    private ConfluenceTestedProduct product;
    @ElementBy(cssSelector = "#rte-button-publish")
    private PageElement publish;

    @WaitUntil
    public void waitForEditor() {
        Poller.waitUntilTrue("No editor", publish.timed().isVisible());
    }

    public ViewPage save() {
        publish.click();
        return product.bind(ViewPage.class);
    }

    /**
     * In this stub, setTitle, getEditor and Editor.getContent all throw, whereas the real page
     * object drives the editor.
     */
    public void setTitle(String title) {
        throw new UnsupportedOperationException();
    }

    public Editor getEditor() {
        throw new UnsupportedOperationException();
    }

    public static class Editor {
        public PageElement getContent() {
            throw new UnsupportedOperationException();
        }
    }
}
