// Stand-in for the page-objects library: finds elements in the whole page.
package com.atlassian.pageobjects.elements;

import org.openqa.selenium.By;

public class GlobalElementFinder {
    public PageElement find(By by) {
        return new PageElement(by);
    }
}
