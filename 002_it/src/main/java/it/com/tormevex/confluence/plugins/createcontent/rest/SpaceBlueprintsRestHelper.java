package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;

public class SpaceBlueprintsRestHelper
{
    private final String baseUrl;

    public SpaceBlueprintsRestHelper(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public SpaceBlueprint getSpaceBlueprintByModuleCompleteKey(String moduleCompleteKey, User user)
    {
        return TemporaryRestHelper.doGet(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/space-blueprints", user)
                .queryParam("moduleKey", moduleCompleteKey), SpaceBlueprint.class);
    }

    /** Enables the space blueprint site-wide. */
    public void enableSpaceBlueprint(String moduleCompleteKey, User user)
    {
        SpaceBlueprint blueprint = getSpaceBlueprintByModuleCompleteKey(moduleCompleteKey, user);
        TemporaryRestHelper.doPut(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/modules/" + blueprint.getId(), user), null, null);
    }
}
