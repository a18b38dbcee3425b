// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.plugin;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;

import standin.host.Host;
import standin.host.State;

/** Installs plugins on the host. */
public class DefaultPluginHelper implements PluginHelper {
    /**
     * Both clients are ignored in this stub, which installs each plugin straight into the shared
     * host's state; the public helper works through the clients it is given.
     */
    public DefaultPluginHelper(ConfluenceRpcClient rpcClient, ConfluenceRestClient restClient) {
    }

    @Override
    public void installPlugin(UploadablePlugin plugin) {
        Host.get().installPlugin(new State.PluginRec(plugin.getKey(), plugin.getName(), plugin.getFiles(), plugin.getClasses()));
    }

    @Override
    public void installPluginIfNotInstalled(Plugin plugin) {
        if (!Host.get().state.plugins.containsKey(plugin.getKey())) {
            installPlugin((UploadablePlugin) plugin);
        }
    }
}
