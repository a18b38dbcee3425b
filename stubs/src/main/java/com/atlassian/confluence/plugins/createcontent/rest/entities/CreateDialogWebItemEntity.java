// Stand-in for the wiki server's create-content plugin type.
package com.atlassian.confluence.plugins.createcontent.rest.entities;

/** One item of the Create dialog: a content blueprint that the user may create content from. */
public class CreateDialogWebItemEntity {
    private String name;
    private String blueprintModuleCompleteKey;

    public CreateDialogWebItemEntity(String name, String blueprintModuleCompleteKey) {
        this.name = name;
        this.blueprintModuleCompleteKey = blueprintModuleCompleteKey;
    }
}
