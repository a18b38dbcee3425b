// Stand-in for the wiki server's create-content plugin type.
package com.atlassian.confluence.plugins.createcontent.rest.entities;

public class BlueprintDraftEntity {
    private long draftId;
    private String title;
    private String spaceKey;
    private String url;

    public BlueprintDraftEntity(long draftId, String title, String spaceKey, String url) {
        this.draftId = draftId;
        this.title = title;
        this.spaceKey = spaceKey;
        this.url = url;
    }

    public long getDraftId() {
        return draftId;
    }

    public String getTitle() {
        return title;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getUrl() {
        return url;
    }
}
