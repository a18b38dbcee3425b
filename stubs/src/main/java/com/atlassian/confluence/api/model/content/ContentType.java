// Stand-in for the wiki server's API type: only the members that this project's code calls.
package com.atlassian.confluence.api.model.content;

public enum ContentType {
    PAGE
}
