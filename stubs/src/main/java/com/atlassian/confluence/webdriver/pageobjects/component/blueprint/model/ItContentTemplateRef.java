// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.component.blueprint.model;

public class ItContentTemplateRef {
    public static final ItContentTemplateRef HOWDY_TEMPLATE = new ItContentTemplateRef("view-result-template");

    private final String moduleCompleteKey;

    private ItContentTemplateRef(String moduleKey) {
        moduleCompleteKey = "com.atlassian.confluence.plugins.hello-blueprint:" + moduleKey;
    }

    public String getModuleCompleteKey() {
        return moduleCompleteKey;
    }
}
