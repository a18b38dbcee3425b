// Stand-in for the wiki server's page objects: only reached by a test marked @Ignore.
package com.atlassian.confluence.webdriver.pageobjects.page;

import com.atlassian.confluence.webdriver.pageobjects.component.header.ConfluenceHeader;
import com.atlassian.pageobjects.Page;

public class PeopleDirectoryPage implements Page {
    @Override
    public String getUrl() {
        throw new UnsupportedOperationException();
    }

    public ConfluenceHeader getHeader() {
        throw new UnsupportedOperationException();
    }
}
