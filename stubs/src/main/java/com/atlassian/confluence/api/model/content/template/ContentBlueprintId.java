// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.model.content.template;

/**
 * A blueprint addressed by its module complete key and the space key, serialised as
 * "moduleKey@spaceKey".
 */
public class ContentBlueprintId {
    private final String moduleCompleteKey;
    private final String spaceKey;

    private ContentBlueprintId(String moduleCompleteKey, String spaceKey) {
        this.moduleCompleteKey = moduleCompleteKey;
        this.spaceKey = spaceKey;
    }

    public static ContentBlueprintId fromString(String serialised) {
        int at = serialised.lastIndexOf('@');
        return at < 0 ? new ContentBlueprintId(serialised, null)
                      : new ContentBlueprintId(serialised.substring(0, at), serialised.substring(at + 1));
    }

    public String getModuleCompleteKey() {
        return moduleCompleteKey;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String serialise() {
        return spaceKey == null ? moduleCompleteKey : moduleCompleteKey + "@" + spaceKey;
    }
}
