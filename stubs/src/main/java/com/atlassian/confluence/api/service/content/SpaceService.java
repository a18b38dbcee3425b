// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.content.Space;

public interface SpaceService {
    SpaceFinder find(com.atlassian.confluence.api.model.Expansion... expansions);

    void delete(Space space);

    interface SpaceFinder {
        SpaceFinder withKeys(String... keys);

        Space fetchOrNull();
    }
}
