// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it;

import standin.host.State;

/** Turns site dark features on and off on the host. */
public class DarkFeaturesHelper {
    private final State state;

    public DarkFeaturesHelper(State state) {
        this.state = state;
    }

    public void enableSiteFeature(String feature) {
        state.siteFeatures.add(feature);
    }

    public void disableSiteFeature(String feature) {
        state.siteFeatures.remove(feature);
    }

    public boolean isSiteFeatureEnabled(String feature) {
        return state.siteFeatures.contains(feature);
    }
}
