// Stand-in for the wiki server's page objects: only reached by tests marked @Ignore.
package com.atlassian.confluence.webdriver.pageobjects.component.header;

import com.atlassian.pageobjects.elements.PageElement;

public class Breadcrumbs {
    public int getBreadcrumbCount() {
        throw new UnsupportedOperationException();
    }

    public PageElement getLinkBreadcrumb(int index) {
        throw new UnsupportedOperationException();
    }
}
