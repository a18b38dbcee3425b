// Stand-in for the wiki server's create-content plugin type.
package com.atlassian.confluence.plugins.createcontent.impl;

import java.util.List;
import java.util.UUID;

public class SpaceBlueprint {
    private UUID id;
    private String moduleCompleteKey;
    private UUID homePageId;
    private List<String> promotedBlueprintKeys;

    public SpaceBlueprint(UUID id, String moduleCompleteKey, UUID homePageId, List<String> promotedBlueprintKeys) {
        this.id = id;
        this.moduleCompleteKey = moduleCompleteKey;
        this.homePageId = homePageId;
        this.promotedBlueprintKeys = promotedBlueprintKeys;
    }

    public UUID getId() {
        return id;
    }

    public String getModuleCompleteKey() {
        return moduleCompleteKey;
    }

    public UUID getHomePageId() {
        return homePageId;
    }

    public List<String> getPromotedBlueprintKeys() {
        return promotedBlueprintKeys;
    }
}
