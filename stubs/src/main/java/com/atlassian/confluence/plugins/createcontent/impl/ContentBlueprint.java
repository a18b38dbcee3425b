// Stand-in for the wiki server's create-content plugin type.
package com.atlassian.confluence.plugins.createcontent.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContentBlueprint {
    private UUID id;
    private String moduleCompleteKey;
    private String i18nNameKey;
    private ContentTemplateRef indexPageTemplateRef;
    private List<ContentTemplateRef> contentTemplateRefs = new ArrayList<>();

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getModuleCompleteKey() {
        return moduleCompleteKey;
    }

    public void setModuleCompleteKey(String moduleCompleteKey) {
        this.moduleCompleteKey = moduleCompleteKey;
    }

    /**
     * Write-only here, as is the index page ref, where the real class has getters for both.
     */
    public void setI18nNameKey(String i18nNameKey) {
        this.i18nNameKey = i18nNameKey;
    }

    public void setIndexPageTemplateRef(ContentTemplateRef indexPageTemplateRef) {
        this.indexPageTemplateRef = indexPageTemplateRef;
    }

    public List<ContentTemplateRef> getContentTemplateRefs() {
        return contentTemplateRefs;
    }

    public void setContentTemplateRefs(List<ContentTemplateRef> contentTemplateRefs) {
        this.contentTemplateRefs = contentTemplateRefs;
    }
}
