// Stand-in for the wiki server's API type: only the members that this project's code calls.
package com.atlassian.confluence.api.model.content;

public class ContentBody {
    private final String value;

    public ContentBody(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
