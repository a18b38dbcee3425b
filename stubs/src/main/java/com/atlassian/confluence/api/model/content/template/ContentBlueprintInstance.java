// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.model.content.template;

import com.atlassian.confluence.api.model.content.Content;

public class ContentBlueprintInstance {
    private Content content;
    private ContentBlueprintSpec contentBlueprintSpec;

    public Content getContent() {
        return content;
    }

    public ContentBlueprintSpec getContentBlueprintSpec() {
        return contentBlueprintSpec;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ContentBlueprintInstance instance = new ContentBlueprintInstance();

        public Builder content(Content content) {
            instance.content = content;
            return this;
        }

        public Builder contentBlueprintSpec(ContentBlueprintSpec spec) {
            instance.contentBlueprintSpec = spec;
            return this;
        }

        /**
         * Returns its own object, still changed by later calls, where the real builder builds
         * anew.
         */
        public ContentBlueprintInstance build() {
            return instance;
        }
    }
}
