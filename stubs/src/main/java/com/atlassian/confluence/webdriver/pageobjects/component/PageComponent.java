// Stand-in for the wiki server's page objects: a part of a page that a page binds.
package com.atlassian.confluence.webdriver.pageobjects.component;

public interface PageComponent {
}
