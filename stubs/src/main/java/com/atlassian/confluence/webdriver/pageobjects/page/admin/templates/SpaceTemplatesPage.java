// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.page.admin.templates;

import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.model.ItContentBlueprint;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.GlobalElementFinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/** A space's templates page: a row per blueprint and user template, by its key, with a link that promotes or demotes it. */
public class SpaceTemplatesPage implements Page {
    @Inject
    protected GlobalElementFinder finder;
    @ElementBy(cssSelector = "#space-templates")
    private PageElement templates;
    private final String spaceKey;

    public SpaceTemplatesPage(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    @Override
    public String getUrl() {
        return "/pages/templates2/listpagetemplates.action?key=" + spaceKey;
    }

    @WaitUntil
    public void waitForTemplates() {
        Poller.waitUntilTrue("No space templates page", templates.timed().isPresent());
    }

    public void promote(ItContentBlueprint blueprint) {
        toggle(blueprint.getModuleCompleteKey(), "Demote");
    }

    public void demote(ItContentBlueprint blueprint) {
        toggle(blueprint.getModuleCompleteKey(), "Promote");
    }

    public boolean isPromoted(ItContentBlueprint blueprint) {
        return isPromoted(blueprint.getModuleCompleteKey());
    }

    /** Clicks the item's link, and waits until the host's answer has turned it into the one given. */
    protected void toggle(String itemKey, String after) {
        PageElement link = promotionLink(itemKey);
        link.click();
        Poller.waitUntil("The host did not change the promotion of " + itemKey, link.timed().getText(), Matchers.is(after));
    }

    protected boolean isPromoted(String itemKey) {
        return promotionLink(itemKey).getText().equals("Demote");
    }

    private PageElement promotionLink(String itemKey) {
        return finder.find(By.cssSelector("#space-templates [data-key='" + itemKey + "'] .promotion"));
    }
}
