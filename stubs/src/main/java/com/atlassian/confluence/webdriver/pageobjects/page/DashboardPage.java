// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.page;

import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.BlueprintDialog;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.CreateSpaceDialog;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import javax.inject.Inject;

public class DashboardPage implements Page {
    @Inject
    private ConfluenceTestedProduct product;
    @ElementBy(cssSelector = "#create-space-button")
    private PageElement createSpace;

    @Override
    public String getUrl() {
        return "/dashboard.action";
    }

    public CreateSpaceDialog clickCreateSpace() {
        createSpace.click();
        return product.bind(CreateSpaceDialog.class);
    }

    public BlueprintDialog getBlueprintDialog() {
        // This stub always throws UnsupportedOperationException, whereas the real dashboard page
        // object returns a BlueprintDialog.
        throw new UnsupportedOperationException();
    }
}
