/*
 * A JUnit rule whose enable and disable flip one site dark feature through a DarkFeaturesHelper,
 * which setDarkFeaturesRpc must supply before either call.
 */
package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.it.DarkFeaturesHelper;

import org.junit.rules.ExternalResource;

/**
 * Turns a site dark feature on or off for one test, and afterwards puts back the state that it
 * found before its first change.
 */
public class SiteDarkFeatureTestRule extends ExternalResource
{
    private final String feature;
    private DarkFeaturesHelper darkFeatures;
    /**
     * Null until the first enable or disable in a test. After that it holds the state read before
     * that change, and later calls keep it, so off, enable, disable still restores off.
     */
    private Boolean enabledBefore;

    public SiteDarkFeatureTestRule(String feature)
    {
        this.feature = feature;
    }

    public void setDarkFeaturesRpc(DarkFeaturesHelper darkFeatures)
    {
        this.darkFeatures = darkFeatures;
    }

    public void enable()
    {
        set(true);
    }

    public void disable()
    {
        set(false);
    }

    private void set(boolean enabled)
    {
        if (enabledBefore == null)
        {
            enabledBefore = darkFeatures.isSiteFeatureEnabled(feature);
        }
        if (enabled)
        {
            darkFeatures.enableSiteFeature(feature);
        }
        else
        {
            darkFeatures.disableSiteFeature(feature);
        }
    }

    @Override
    protected void after()
    {
        if (enabledBefore != null)
        {
            set(enabledBefore);
            // Cleared after restoring, so the next test records its own starting state afresh.
            enabledBefore = null;
        }
    }
}
