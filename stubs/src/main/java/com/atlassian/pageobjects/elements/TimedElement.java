// Stand-in for the page-objects library.
package com.atlassian.pageobjects.elements;

import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import java.util.List;
import java.util.function.Function;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/** Queries of an element that a Poller evaluates again until they match; an absent element is neither present nor visible. */
public class TimedElement {
    private final By by;

    TimedElement(By by) {
        this.by = by;
    }

    private <T> TimedQuery<T> query(Function<WebElement, T> read, T absent) {
        return () -> {
            List<WebElement> found = ConfluenceTestedProduct.get().getDriver().findElements(by);
            return found.isEmpty() ? absent : read.apply(found.get(0));
        };
    }

    /**
     * The library's timed conditions also carry a default timeout and polling interval; these stub
     * conditions only answer now() and leave all timing to Poller.
     */
    public TimedCondition isPresent() {
        return query(element -> true, false)::now;
    }

    public TimedCondition isVisible() {
        return query(WebElement::isDisplayed, false)::now;
    }

    public TimedCondition isEnabled() {
        return query(WebElement::isEnabled, false)::now;
    }

    public TimedQuery<String> getText() {
        return query(WebElement::getText, null);
    }

    public TimedQuery<String> getValue() {
        return query(element -> element.getDomProperty("value"), null);
    }
}
