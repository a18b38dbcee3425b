// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rest.api.scheduler;

import com.atlassian.confluence.test.plugin.Plugin;

/** A job of a plugin, named by the plugin key and the job's key inside it. */
public class PluginQuartzJob implements QuartzJob {
    private final Plugin plugin;
    private final String jobKey;

    public PluginQuartzJob(Plugin plugin, String jobKey) {
        this.plugin = plugin;
        this.jobKey = jobKey;
    }

    @Override
    public String getName() {
        return plugin.getKey() + ":" + jobKey;
    }

    @Override
    public String getGroup() {
        return plugin.getKey();
    }
}
