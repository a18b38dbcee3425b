// Stand-in for the wiki server's create-content plugin type: only the members that this project's code calls.
package com.atlassian.confluence.plugins.createcontent.rest.entities;

public class PageEntity
{
    private long id;
    private String title;
    private String spaceKey;
    private String url;

    public PageEntity(long id, String title, String spaceKey, String url)
    {
        this.id = id;
        this.title = title;
        this.spaceKey = spaceKey;
        this.url = url;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSpaceKey()
    {
        return spaceKey;
    }
}
