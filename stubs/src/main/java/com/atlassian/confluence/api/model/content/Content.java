// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.content.id.ContentId;

import java.util.EnumMap;
import java.util.Map;

public class Content {
    private ContentId id;
    private ContentType type;
    private String title;
    private Space space;
    private ContentStatus status;
    private Version version;
    private Map<ContentRepresentation, ContentBody> body = new EnumMap<>(ContentRepresentation.class);

    public ContentId getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Space getSpace() {
        return space;
    }

    public ContentStatus getStatus() {
        return status;
    }

    public Map<ContentRepresentation, ContentBody> getBody() {
        return body;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ContentType type) {
        return new Builder().type(type);
    }

    public static class Builder {
        private final Content content = new Content();

        public Builder id(ContentId id) {
            content.id = id;
            return this;
        }

        public Builder type(ContentType type) {
            content.type = type;
            return this;
        }

        public Builder title(String title) {
            content.title = title;
            return this;
        }

        public Builder space(Space space) {
            content.space = space;
            return this;
        }

        public Builder space(String spaceKey) {
            return space(new Space(spaceKey, null, null));
        }

        public Builder status(ContentStatus status) {
            content.status = status;
            return this;
        }

        public Builder version(Version version) {
            content.version = version;
            return this;
        }

        public Builder body(String value, ContentRepresentation representation) {
            content.body.put(representation, new ContentBody(value));
            return this;
        }

        /**
         * In this stub, build returns the builder's own instance, so calls made on the builder
         * afterwards change content already built. The API's builder produces a separate,
         * immutable Content.
         */
        public Content build() {
            return content;
        }
    }
}
