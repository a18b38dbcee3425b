// Stand-in for the wiki server's page objects: only reached by a test marked @Ignore.
package com.atlassian.confluence.webdriver.pageobjects.component.blueprint;

import com.atlassian.confluence.webdriver.pageobjects.page.DashboardPage;

public class InitCreateDialogPage extends DashboardPage {
}
