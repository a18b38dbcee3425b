// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.model.content;

import java.util.function.Supplier;

public class Space {
    private final String key;
    private final String name;
    private final transient Content homepage;

    public Space(String key, String name, Content homepage) {
        this.key = key;
        this.name = name;
        this.homepage = homepage;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * A Supplier here, where the real API returns a Reference.
     */
    public Supplier<Content> getHomepageRef() {
        return () -> homepage;
    }
}
