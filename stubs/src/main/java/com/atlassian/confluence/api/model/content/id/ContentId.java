// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.model.content.id;

public class ContentId {
    private final long id;

    private ContentId(long id) {
        this.id = id;
    }

    public static ContentId of(long id) {
        return new ContentId(id);
    }

    public long asLong() {
        return id;
    }
}
