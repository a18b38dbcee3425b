// Stand-in for the page-objects library.
package com.atlassian.pageobjects.elements;

import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.pageobjects.elements.query.Poller;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/** An element of the current page, found anew by its locator on each use; an action waits for the element to be present. */
public class PageElement {
    private final By by;

    public PageElement(By by) {
        this.by = by;
    }

    private WebElement element() {
        Poller.waitUntilTrue("No element " + by, timed().isPresent());
        return ConfluenceTestedProduct.get().getDriver().findElement(by);
    }

    public TimedElement timed() {
        return new TimedElement(by);
    }

    public boolean isPresent() {
        return timed().isPresent().now();
    }

    public boolean isSelected() {
        return element().isSelected();
    }

    public void click() {
        element().click();
    }

    public void clear() {
        element().clear();
    }

    public PageElement type(CharSequence... text) {
        element().sendKeys(text);
        return this;
    }

    public String getText() {
        return element().getText();
    }

    public String getValue() {
        return element().getDomProperty("value");
    }

    public String getAttribute(String name) {
        return element().getDomAttribute(name);
    }
}
