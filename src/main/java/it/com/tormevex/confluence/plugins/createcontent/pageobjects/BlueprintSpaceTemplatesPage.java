package it.com.tormevex.confluence.plugins.createcontent.pageobjects;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.webdriver.pageobjects.component.blueprint.model.ItContentTemplateRef;
import com.atlassian.confluence.webdriver.pageobjects.page.admin.templates.SpaceTemplatesPage;

import org.openqa.selenium.By;

/** A space's templates page, with its user templates and the editing of a blueprint's template. */
public class BlueprintSpaceTemplatesPage extends SpaceTemplatesPage
{
    public BlueprintSpaceTemplatesPage(Space space)
    {
        super(space.getKey());
    }

    public void promoteUserTemplate(long templateId)
    {
        toggle("template:" + templateId, "Demote");
    }

    public void demoteUserTemplate(long templateId)
    {
        toggle("template:" + templateId, "Promote");
    }

    public boolean isPromoted(long templateId)
    {
        return isPromoted("template:" + templateId);
    }

    /** Opens the template's editor from this page, saves the content there and answers the templates page shown again. */
    public SpaceTemplatesPage editAndSaveTemplateContent(ItContentTemplateRef template, String content)
    {
        finder.find(By.cssSelector("#space-templates a.edit[data-template-key='" + template.getModuleCompleteKey() + "']")).click();
        finder.find(By.cssSelector("#edit-template textarea[name=content]")).clear();
        finder.find(By.cssSelector("#edit-template textarea[name=content]")).type(content);
        finder.find(By.cssSelector("#edit-template button")).click();
        waitForTemplates();
        return this;
    }
}
