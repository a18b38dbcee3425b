// Stand-in for the wiki server's REST type.
package com.atlassian.confluence.rest.api.model;

import com.atlassian.confluence.api.model.Expansion;

import java.util.Arrays;

public class ExpansionsParser {
    /** Parses a comma-separated list of expansions, e.g. "space,body.storage". */
    public static Expansion[] parse(String expansions) {
        return Arrays.stream(expansions.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(Expansion::new)
                .toArray(Expansion[]::new);
    }
}
