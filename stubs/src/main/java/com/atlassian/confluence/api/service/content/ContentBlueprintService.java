// Stand-in for the wiki server's API type.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;

public interface ContentBlueprintService {
    ContentBlueprintInstance createInstance(ContentBlueprintInstance instance, Expansion... expansions);
}
