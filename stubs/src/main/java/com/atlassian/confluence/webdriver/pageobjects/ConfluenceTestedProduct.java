// Stand-in for the wiki server's page objects: the tested product, which owns the browser.
package com.atlassian.confluence.webdriver.pageobjects;

import com.atlassian.pageobjects.elements.GlobalElementFinder;

public class ConfluenceTestedProduct {
    private static ConfluenceTestedProduct instance;

    public static synchronized ConfluenceTestedProduct get() {
        if (instance == null) {
            instance = new ConfluenceTestedProduct();
        }
        return instance;
    }

    public GlobalElementFinder getFinder() {
        return new GlobalElementFinder();
    }
}
