// Stand-in for the wiki server's create-content plugin type.
package com.atlassian.confluence.plugins.createcontent.impl;

import java.util.UUID;

public class ContentTemplateRef {
    private UUID id;
    private long templateId;
    private String pluginModuleKey;
    private String name;
    private boolean pluginClone;
    /** Not sent over the wire: a blueprint and its refs point at each other. */
    private transient ContentBlueprint parent;

    public ContentTemplateRef(UUID id, long templateId, String pluginModuleKey, String name, boolean pluginClone,
            ContentBlueprint parent) {
        this.id = id;
        this.templateId = templateId;
        this.pluginModuleKey = pluginModuleKey;
        this.name = name;
        this.pluginClone = pluginClone;
        this.parent = parent;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getPluginModuleKey() {
        return pluginModuleKey;
    }
}
