// Stand-in for the wiki server's create-content plugin type.
package com.atlassian.confluence.plugins.createcontent.rest.entities;

public class PageEntity {
    private String title;
    private String spaceKey;

    public PageEntity(String title, String spaceKey) {
        this.title = title;
        this.spaceKey = spaceKey;
    }

    public String getTitle() {
        return title;
    }

    public String getSpaceKey() {
        return spaceKey;
    }
}
