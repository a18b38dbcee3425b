/*
 * Builds the plugin in memory. Each of the four files is copied from the hello-blueprint classpath
 * folder to the plugin root under its bare name, so hello-blueprint/atlassian-plugin.xml becomes
 * the plugin's descriptor.
 */
package it.com.tormevex.confluence.plugins.createcontent.webdriver;

import com.atlassian.confluence.test.plugin.UploadablePlugin;
import com.atlassian.confluence.test.plugin.UploadablePluginBuilder;

/** The hello blueprint test plugin, built from its descriptor and templates on the classpath. */
public class HelloBlueprintTester
{
    public static UploadablePlugin getHelloBlueprintPlugin()
    {
        UploadablePluginBuilder builder = new UploadablePluginBuilder("com.atlassian.confluence.plugins.hello-blueprint", "Hello Blueprint");
        for (String file : new String[] {"atlassian-plugin.xml", "hello-template.xml", "view-result-template.xml", "space-home-template.xml"})
        {
            builder.addClasspathResource(file, "hello-blueprint/" + file);
        }
        return builder.buildUploadablePlugin();
    }
}
