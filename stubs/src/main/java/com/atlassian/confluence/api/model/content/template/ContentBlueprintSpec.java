// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.model.content.template;

import java.util.HashMap;
import java.util.Map;

public class ContentBlueprintSpec {
    private ContentBlueprintId id;
    private Map<String, Object> context = new HashMap<>();

    public ContentBlueprintId getBlueprintId() {
        return id;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ContentBlueprintSpec spec = new ContentBlueprintSpec();

        public Builder id(ContentBlueprintId id) {
            spec.id = id;
            return this;
        }

        public Builder context(Map<String, Object> context) {
            spec.context = context;
            return this;
        }

        /**
         * Returns its own object, still changed by later calls; the real builder builds anew.
         */
        public ContentBlueprintSpec build() {
            return spec;
        }
    }
}
