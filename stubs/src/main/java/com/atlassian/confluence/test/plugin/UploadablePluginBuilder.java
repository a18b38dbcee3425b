// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadablePluginBuilder {
    private final String key;
    private final String name;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Class<?>> classes = new ArrayList<>();

    public UploadablePluginBuilder(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /** Adds the classpath resource at the path as the plugin's file of that name. */
    public UploadablePluginBuilder addClasspathResource(String fileName, String path) {
        try (InputStream in = UploadablePluginBuilder.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("No classpath resource: " + path);
            }
            files.put(fileName, in.readAllBytes());
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public UploadablePluginBuilder addFile(String fileName, File file) {
        try {
            files.put(fileName, Files.readAllBytes(file.toPath()));
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public UploadablePluginBuilder addJavaClass(Class<?> type) {
        classes.add(type);
        return this;
    }

    public UploadablePlugin buildUploadablePlugin() {
        return new UploadablePlugin(key, name, files, classes);
    }
}
