// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rpc.api;

import standin.host.State;

/** Content properties and system properties of the host. */
public class FunctestRpc {
    private final State state;

    public FunctestRpc(State state) {
        this.state = state;
    }

    public void setOSContentTextProperty(long contentId, String key, String value) {
        state.content(contentId).textProps.put(key, value);
    }

    public String getOSContentTextProperty(long contentId, String key) {
        return state.content(contentId).textProps.get(key);
    }

    public void setOSContentStringProperty(long contentId, String key, String value) {
        state.content(contentId).stringProps.put(key, value);
    }

    public String getOSContentStringProperty(long contentId, String key) {
        return state.content(contentId).stringProps.get(key);
    }

    public void setSystemProperty(String key, String value) {
        state.systemProperties.put(key, value);
    }

    public void clearSystemProperty(String key) {
        state.systemProperties.remove(key);
    }
}
