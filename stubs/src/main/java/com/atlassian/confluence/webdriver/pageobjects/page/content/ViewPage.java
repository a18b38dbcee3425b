// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.page.content;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.webdriver.pageobjects.component.PageComponent;
import com.atlassian.confluence.webdriver.pageobjects.component.header.Breadcrumbs;
import com.atlassian.confluence.webdriver.pageobjects.component.header.ConfluenceHeader;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

/** The view of a page: a page by its id, or the home page of a space. */
public class ViewPage implements Page {
    @Inject
    private ConfluenceTestedProduct product;
    @Inject
    private GlobalElementFinder finder;
    @ElementBy(cssSelector = "#title-text")
    private PageElement title;
    private final String url;

    public ViewPage() {
        url = null;
    }

    public ViewPage(Content page) {
        url = "/pages/viewpage.action?pageId=" + page.getId().asLong();
    }

    public ViewPage(Space space) {
        url = "/display/" + space.getKey();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @WaitUntil
    public void waitForPage() {
        Poller.waitUntilTrue("No page view", title.timed().isPresent());
    }

    public String getTitle() {
        return title.getText();
    }

    /** The content of the page's meta tag named "ajs-" and the key. */
    public String getMetadata(String key) {
        return finder.find(By.cssSelector("meta[name='ajs-" + key + "']")).getAttribute("content");
    }

    public <T extends PageComponent> T getComponent(Class<T> type) {
        return product.bind(type);
    }

    /**
     * In this stub, these four getters throw UnsupportedOperationException, whereas the real view
     * page returns the header, space key, text and breadcrumbs.
     */
    public ConfluenceHeader getHeader() {
        throw new UnsupportedOperationException();
    }

    public String getSpaceKey() {
        throw new UnsupportedOperationException();
    }

    public String getTextContent() {
        throw new UnsupportedOperationException();
    }

    public Breadcrumbs getBreadcrumbs() {
        throw new UnsupportedOperationException();
    }
}
