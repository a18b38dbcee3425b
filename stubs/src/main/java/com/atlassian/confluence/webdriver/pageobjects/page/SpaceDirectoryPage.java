// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.page;

import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.CreateSpaceDialog;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import javax.inject.Inject;

public class SpaceDirectoryPage implements Page {
    @Inject
    private ConfluenceTestedProduct product;
    @ElementBy(cssSelector = "#addSpaceLink")
    private PageElement addSpace;

    @Override
    public String getUrl() {
        return "/spacedirectory/view.action";
    }

    public CreateSpaceDialog clickAddSpaceFromBlueprint() {
        addSpace.click();
        return product.bind(CreateSpaceDialog.class);
    }
}
