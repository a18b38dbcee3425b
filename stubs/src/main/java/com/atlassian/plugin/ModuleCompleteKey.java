// Stand-in for the plugin framework's type.
package com.atlassian.plugin;

public class ModuleCompleteKey {
    private final String completeKey;

    public ModuleCompleteKey(String completeKey) {
        this.completeKey = completeKey;
    }

    public String getCompleteKey() {
        return completeKey;
    }
}
