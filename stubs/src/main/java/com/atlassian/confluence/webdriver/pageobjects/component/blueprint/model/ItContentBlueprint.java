// Stand-in for the wiki server's page objects.
package com.atlassian.confluence.webdriver.pageobjects.component.blueprint.model;

public class ItContentBlueprint {
    public static final ItContentBlueprint HELLO_BLUEPRINT = new ItContentBlueprint("hello-blueprint");
    public static final ItContentBlueprint HOWDY_BLUEPRINT = new ItContentBlueprint("view-result-blueprint");

    private final String moduleCompleteKey;

    private ItContentBlueprint(String moduleKey) {
        moduleCompleteKey = "com.atlassian.confluence.plugins.hello-blueprint:" + moduleKey;
    }

    public String getModuleCompleteKey() {
        return moduleCompleteKey;
    }
}
