/*
 * Installs the hello blueprint test plugin that HelloBlueprintTester builds, through the plugin
 * helper of the rpc it is given.
 */
package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import it.com.tormevex.confluence.plugins.createcontent.webdriver.HelloBlueprintTester;

public class HelloBlueprintPluginHelper
{
    public void installHelloBlueprintPlugin(ConfluenceRpc rpc)
    {
        rpc.getPluginHelper().installPluginIfNotInstalled(HelloBlueprintTester.getHelloBlueprintPlugin());
    }
}
