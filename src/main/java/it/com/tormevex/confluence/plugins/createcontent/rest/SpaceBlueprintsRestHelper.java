/*
 * Calls the create-dialog REST endpoints for space blueprints as a given user: a lookup by module
 * key, enabling by module id, and space creation from a blueprint id.
 */
package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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
        // Enabling takes two calls: the lookup turns the module key into the blueprint's id, which
        // the PUT needs in its path. If the lookup is refused, the exception is thrown before
        // anything is enabled.
        SpaceBlueprint blueprint = getSpaceBlueprintByModuleCompleteKey(moduleCompleteKey, user);
        // The PUT has no body, and its answer is not read.
        TemporaryRestHelper.doPut(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/modules/" + blueprint.getId(), user), null, null);
    }

    /** Creates a space from the space blueprint, as the user. */
    public void createSpace(String spaceKey, String name, String description, UUID spaceBlueprintId, Map<String, Object> context,
            User user)
    {
        Map<String, Object> request = new HashMap<>();
        request.put("spaceKey", spaceKey);
        request.put("name", name);
        request.put("description", description);
        // Sent as the UUID's string form; a null id fails here before any request is made.
        request.put("spaceBlueprintId", spaceBlueprintId.toString());
        request.put("context", context);
        // A null type means that a successful answer is discarded, and only a refusal surfaces, as
        // an exception.
        TemporaryRestHelper.doPost(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/space-blueprint/create-space", user),
                request, null);
    }
}
