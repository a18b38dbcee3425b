package it.com.tormevex.confluence.plugins.createcontent.pageobjects;

import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.model.ItContentBlueprint;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

/** The global templates page: a row per blueprint and global user template, by its key. */
public class BlueprintGlobalTemplatesPage implements Page
{
    @Inject
    private GlobalElementFinder finder;

    @Override
    public String getUrl()
    {
        return "/pages/templates2/listpagetemplates.action";
    }

    public boolean hasPromoteOrDemoteLink(ItContentBlueprint blueprint)
    {
        return hasPromoteOrDemoteLink(blueprint.getModuleCompleteKey());
    }

    public boolean hasPromoteOrDemoteLink(long templateId)
    {
        return hasPromoteOrDemoteLink("template:" + templateId);
    }

    /** Whether the item's row, which must be listed, has a promote or demote link. */
    private boolean hasPromoteOrDemoteLink(String itemKey)
    {
        String row = "#global-templates [data-key='" + itemKey + "']";
        Poller.waitUntilTrue("Not listed: " + itemKey, finder.find(By.cssSelector(row)).timed().isPresent());
        return finder.find(By.cssSelector(row + " .promotion")).isPresent();
    }
}
