// Stand-in for the wiki server's page objects: only reached by tests marked @Ignore.
package com.atlassian.confluence.webdriver.pageobjects.component.header;

import com.atlassian.confluence.webdriver.pageobjects.page.content.CreatePage;
import com.atlassian.pageobjects.elements.query.TimedCondition;

public class ConfluenceHeader {
    public TimedCondition quickCreatePageVisible() {
        throw new UnsupportedOperationException();
    }

    public CreatePage clickQuickCreatePage() {
        throw new UnsupportedOperationException();
    }
}
