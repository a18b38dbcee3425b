// Stand-in for the webdriver utilities: only the members that this project's code calls; a CSS selector serves.
package com.atlassian.webdriver.utils.by;

import org.openqa.selenium.By;

public class ByJquery {
    public static By $(String selector) {
        return By.cssSelector(selector);
    }
}
