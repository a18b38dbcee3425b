// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.plugin;

public interface PluginHelper {
    void installPlugin(UploadablePlugin plugin);

    void installPluginIfNotInstalled(Plugin plugin);
}
