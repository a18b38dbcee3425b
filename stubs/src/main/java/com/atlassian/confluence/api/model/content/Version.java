// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.model.content;

public class Version {
    /**
     * Write-only in this stub; the API's Version reads it back through getNumber.
     */
    private int number;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Version version = new Version();

        public Builder number(int number) {
            version.number = number;
            return this;
        }

        public Version build() {
            return version;
        }
    }
}
