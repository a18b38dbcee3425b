// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.plugin;

import java.util.List;
import java.util.Map;

/** A plugin made of files and classes, to be installed on the host. */
public class UploadablePlugin extends SimplePlugin {
    private final String name;
    private final Map<String, byte[]> files;
    private final List<Class<?>> classes;

    UploadablePlugin(String key, String name, Map<String, byte[]> files, List<Class<?>> classes) {
        super(key);
        this.name = name;
        this.files = files;
        this.classes = classes;
    }

    public String getName() {
        return name;
    }

    public Map<String, byte[]> getFiles() {
        return files;
    }

    public List<Class<?>> getClasses() {
        return classes;
    }
}
