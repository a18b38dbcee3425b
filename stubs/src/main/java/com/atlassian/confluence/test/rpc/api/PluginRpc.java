// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rpc.api;

import com.atlassian.confluence.test.plugin.Plugin;
import com.atlassian.confluence.test.plugin.UploadablePlugin;

/** Only reached by a test marked @Ignore. */
public class PluginRpc {
    public boolean isPluginInstalled(Plugin plugin) {
        throw new UnsupportedOperationException();
    }

    public void installPlugin(UploadablePlugin plugin) {
        throw new UnsupportedOperationException();
    }
}
