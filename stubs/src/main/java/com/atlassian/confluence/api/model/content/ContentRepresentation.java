// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.model.content;

public enum ContentRepresentation {
    STORAGE, RAW, WIKI
}
