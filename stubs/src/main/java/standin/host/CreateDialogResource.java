// Stand-in host: the create-content plugin's REST resource, under /rest/create-dialog/1.0.
package standin.host;

import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;
import com.atlassian.confluence.plugins.createcontent.rest.entities.BlueprintDraftEntity;
import com.atlassian.confluence.plugins.createcontent.rest.entities.CreateDialogWebItemEntity;
import com.atlassian.confluence.plugins.createcontent.rest.entities.PageEntity;

import java.util.*;

import javax.ws.rs.*;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

@Path("/rest/create-dialog/1.0")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class CreateDialogResource {
    private final Host host;
    private final State state;

    CreateDialogResource(Host host) {
        this.host = host;
        this.state = host.state;
    }

    /** Refused unless the user may edit in the space; anonymous must also be able to view it. */
    private void checkCreate(State.UserRec user, String spaceKey, String refusal) {
        Set<String> perms = state.spacePermissions(spaceKey, user);
        if (!perms.contains(State.EDIT) || (user == null && !perms.contains(State.VIEW))) {
            throw new State.Refused(403, refusal + spaceKey);
        }
    }

    @GET
    @Path("blueprints/web-items")
    public List<CreateDialogWebItemEntity> webItems(@Context HttpHeaders headers, @QueryParam("spaceKey") String spaceKey) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            checkCreate(user, spaceKey, "You are not permitted to see Create dialog items for space: ");
            List<CreateDialogWebItemEntity> items = new ArrayList<>();
            for (State.Module module : state.enabledBlueprints(spaceKey)) {
                items.add(new CreateDialogWebItemEntity(module.name(), module.completeKey));
            }
            return items;
        }
    }

    @PUT
    @Path("modules/{id}")
    public void enableModule(@Context HttpHeaders headers, @PathParam("id") UUID id, @QueryParam("spaceKey") String spaceKey) {
        disabledModules(headers, spaceKey).remove(state.blueprintModuleKey(id));
    }

    @DELETE
    @Path("modules/{id}")
    public void disableModule(@Context HttpHeaders headers, @PathParam("id") UUID id, @QueryParam("spaceKey") String spaceKey) {
        Set<String> disabled = disabledModules(headers, spaceKey);
        String moduleKey = state.blueprintModuleKey(id);
        if (State.UNDELETABLE.contains(moduleKey)) {
            throw new State.Refused(400, "You cannot disable this blueprint");
        }
        disabled.add(moduleKey);
    }

    /** The modules disabled site-wide, for a site administrator, or in the space, for its administrators. */
    private Set<String> disabledModules(HttpHeaders headers, String spaceKey) {
        State.UserRec user = host.caller(headers);
        if (spaceKey == null && !state.isSiteAdmin(user)) {
            throw new State.Refused(403, "Only site administrators can make this request");
        }
        if (spaceKey != null && !state.hasSpacePermission(spaceKey, user, State.ADMINISTER)) {
            throw new State.Refused(403, "Only space administrators for " + spaceKey + " can make this request");
        }
        return spaceKey == null ? state.globallyDisabled : state.space(spaceKey).disabledModules;
    }

    @GET
    @Path("templatesRefs/{id}")
    public ContentTemplateRef templateRef(@Context HttpHeaders headers, @PathParam("id") UUID id) {
        State.UserRec user = host.caller(headers);
        if (user == null && !state.anonymousUse) {
            throw new State.Refused(401, "Client must be authenticated to access this resource");
        }
        if (user != null && !state.isLicensed(user)) {
            throw new State.Refused(403, "Only licensed user can make this request.");
        }
        return Optional.ofNullable(state.templateRefs.get(id)).orElseThrow(() -> new State.Refused(404, "No template ref with id: " + id));
    }

    @GET
    @Path("content-blueprints")
    public ContentBlueprint contentBlueprint(@Context HttpHeaders headers, @QueryParam("moduleKey") String moduleKey) {
        requireUser(headers);
        return Optional.ofNullable(state.contentBlueprint(moduleKey)).orElseThrow(() -> new State.Refused(404, "No content blueprint: " + moduleKey));
    }

    @POST
    @Path("content-blueprints")
    public ContentBlueprint createContentBlueprint(@Context HttpHeaders headers, ContentBlueprint blueprint) {
        requireSiteAdmin(headers);
        return state.storeContentBlueprint(blueprint);
    }

    @DELETE
    @Path("content-blueprints")
    public void deleteAllContentBlueprints(@Context HttpHeaders headers) {
        requireSiteAdmin(headers);
        state.contentBlueprints.clear();
    }

    @GET
    @Path("space-blueprints")
    public SpaceBlueprint spaceBlueprint(@Context HttpHeaders headers, @QueryParam("moduleKey") String moduleKey) {
        requireUser(headers);
        return state.spaceBlueprint(moduleKey);
    }

    @POST
    @Path("admin/refresh-blueprints")
    public void refreshBlueprints(@Context HttpHeaders headers) {
        requireSiteAdmin(headers);
        state.refreshBlueprints();
    }

    /** Creates a page from a blueprint: spaceKey, moduleCompleteKey, context and an optional title. */
    @POST
    @Path("content-blueprint/create-content")
    public PageEntity createContent(@Context HttpHeaders headers, Map<String, Object> request) {
        State.ContentRec page = createFromBlueprint(host.caller(headers), request, "current");
        return new PageEntity(page.title, page.spaceKey);
    }

    /** Creates a draft from a blueprint; anonymous gets no stored draft, draft id 0, while site-wide shared drafts are off. */
    @POST
    @Path("content-blueprint/create-draft")
    public BlueprintDraftEntity createDraft(@Context HttpHeaders headers, Map<String, Object> request) {
        State.UserRec user = host.caller(headers);
        State.ContentRec draft = createFromBlueprint(user, request, "draft");
        long draftId = draft.id;
        if (user == null && !state.siteFeatures.contains("site-wide.shared-drafts")) {
            state.contents.remove(draft.id);
            draftId = 0;
        }
        return new BlueprintDraftEntity(draftId, draft.title, draft.spaceKey,
                host.baseUrl + "/plugins/createcontent/draft-createpage.action?draftId=" + draftId);
    }

    @SuppressWarnings("unchecked")
    private State.ContentRec createFromBlueprint(State.UserRec user, Map<String, Object> request, String status) {
        String spaceKey = (String) request.get("spaceKey");
        synchronized (state) {
            checkCreate(user, spaceKey, "You are not permitted to create content in space: ");
            return state.createFromBlueprint((String) request.get("moduleCompleteKey"), spaceKey, (String) request.get("title"),
                    (Map<String, Object>) request.get("context"), status, user);
        }
    }

    /** Creates a space from a space blueprint: spaceKey, name and spaceBlueprintId. */
    @POST
    @Path("space-blueprint/create-space")
    public Map<String, Object> createSpace(@Context HttpHeaders headers, Map<String, Object> request) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            SpaceBlueprint blueprint = state.spaceBlueprints.get(UUID.fromString((String) request.get("spaceBlueprintId")));
            if (blueprint == null) {
                throw new State.Refused(404, "No space blueprint with id: " + request.get("spaceBlueprintId"));
            }
            State.SpaceRec space = state.createSpace(user, (String) request.get("spaceKey"), (String) request.get("name"), false, blueprint);
            return Map.of("key", space.key, "homePageId", space.homePageId);
        }
    }

    /** Promotes (PUT) or demotes (DELETE) a blueprint module key, or "template:" and a user template id, in a space. */
    @PUT
    @Path("promotions/{spaceKey}/{item}")
    public void promote(@Context HttpHeaders headers, @PathParam("spaceKey") String spaceKey, @PathParam("item") String item) {
        promotions(headers, spaceKey).add(item);
    }

    @DELETE
    @Path("promotions/{spaceKey}/{item}")
    public void demote(@Context HttpHeaders headers, @PathParam("spaceKey") String spaceKey, @PathParam("item") String item) {
        promotions(headers, spaceKey).remove(item);
    }

    private Set<String> promotions(HttpHeaders headers, String spaceKey) {
        if (!state.hasSpacePermission(spaceKey, host.caller(headers), State.ADMINISTER)) {
            throw new State.Refused(403, "Only space administrators for " + spaceKey + " can make this request");
        }
        return state.space(spaceKey).promoted;
    }

    private State.UserRec requireUser(HttpHeaders headers) {
        State.UserRec user = host.caller(headers);
        if (user == null) {
            throw new State.Refused(401, "Client must be authenticated to access this resource");
        }
        return user;
    }

    private void requireSiteAdmin(HttpHeaders headers) {
        if (!state.isSiteAdmin(requireUser(headers))) {
            throw new State.Refused(403, "Only site administrators can make this request");
        }
    }
}
