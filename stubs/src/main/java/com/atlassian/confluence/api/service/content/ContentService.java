// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.id.ContentId;

public interface ContentService {
    /**
     * This stub's find takes no expansions, where the public ContentService's find takes Expansion
     * varargs.
     */
    ContentFinder find();

    Content create(Content content);

    Content update(Content content);

    void delete(Content content);

    interface ContentFinder {
        ContentFinder withStatus(ContentStatus status);

        ContentFinder withId(ContentId id);

        Content fetchOneOrNull();
    }
}
