/*
 * Calls the create-dialog REST endpoints for content blueprints as a given user. Each method
 * builds its resource from the base URL and sends it through TemporaryRestHelper, which reads the
 * JSON answer. Page and draft creation share one request body shape, which is built by request.
 */
package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.atlassian.confluence.plugins.createcontent.rest.entities.BlueprintDraftEntity;
import com.atlassian.confluence.plugins.createcontent.rest.entities.PageEntity;
import com.atlassian.plugin.ModuleCompleteKey;
import com.sun.jersey.api.client.WebResource;

import java.util.HashMap;
import java.util.Map;

public class ContentBlueprintsRestHelper
{
    private final String baseUrl;

    public ContentBlueprintsRestHelper(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    /**
     * Every path here is relative to the plugin's REST root, for example "content-blueprints"
     * becomes baseUrl + "/rest/create-dialog/1.0/content-blueprints".
     */
    private WebResource resource(String path, User user)
    {
        return RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/" + path, user);
    }

    /**
     * Sends a DELETE with no body and ignores the reply, so only a refusal (status 300 or above)
     * is noticed, as a thrown exception.
     */
    public void deleteAllContentBlueprints(User user)
    {
        TemporaryRestHelper.doDelete(resource("content-blueprints", user), null, null);
    }

    public ContentBlueprint createContentBlueprint(ContentBlueprint blueprint, User user)
    {
        return TemporaryRestHelper.doPost(resource("content-blueprints", user), blueprint, ContentBlueprint.class);
    }

    public ContentBlueprint getByPluginModuleKey(ModuleCompleteKey moduleKey, User user)
    {
        // The lookup goes in the moduleKey query parameter as the complete key string, not in the
        // path.
        return TemporaryRestHelper.doGet(resource("content-blueprints", user).queryParam("moduleKey", moduleKey.getCompleteKey()),
                ContentBlueprint.class);
    }

    public ContentBlueprint getContentBlueprintByPluginModuleKey(String moduleKey, User user)
    {
        return getByPluginModuleKey(new ModuleCompleteKey(moduleKey), user);
    }

    /**
     * The long parent id is boxed into the Long that request takes, so a page always carries a
     * parent, while createDraft may pass null.
     */
    public PageEntity createPage(User user, String spaceKey, long parentPageId, String moduleKey, Map<String, Object> context)
    {
        return TemporaryRestHelper.doPost(resource("content-blueprint/create-content", user),
                request(spaceKey, parentPageId, moduleKey, context), PageEntity.class);
    }

    public BlueprintDraftEntity createDraft(User user, Space space, Long parentPageId, String moduleKey, Map<String, Object> context)
    {
        return TemporaryRestHelper.doPost(resource("content-blueprint/create-draft", user),
                request(space.getKey(), parentPageId, moduleKey, context), BlueprintDraftEntity.class);
    }

    /**
     * HashMap keeps null values, so a null parent or context is put in the map as it is. For
     * example, ("TST", 42, "p:m", ctx) gives spaceKey TST, parentPageId 42, moduleCompleteKey p:m
     * and context ctx.
     */
    private static Map<String, Object> request(String spaceKey, Long parentPageId, String moduleKey, Map<String, Object> context)
    {
        Map<String, Object> request = new HashMap<>();
        request.put("spaceKey", spaceKey);
        request.put("parentPageId", parentPageId);
        request.put("moduleCompleteKey", moduleKey);
        request.put("context", context);
        return request;
    }
}
