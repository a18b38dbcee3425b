// Stand-in host: the content REST API (/rest/api/content) and the experimental blueprint path (/rest/experimental/cc).
package standin.host;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentBody;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintId;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.confluence.pages.Draft;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ws.rs.*;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

@Path("/rest")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ContentResource {
    private final Host host;
    private final State state;

    ContentResource(Host host) {
        this.host = host;
        this.state = host.state;
    }

    @GET
    @Path("api/content/{id}")
    public Content find(@Context HttpHeaders headers, @PathParam("id") long id, @QueryParam("status") String status) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            State.ContentRec content = state.contents.get(id);
            if (content == null || !content.status.equals(status == null ? "current" : status)
                || !state.hasSpacePermission(content.spaceKey, user, State.VIEW)) {
                throw new State.Refused(404, "No content with id: " + id);
            }
            return toContent(content, "body.storage");
        }
    }

    @POST
    @Path("api/content")
    public Content create(@Context HttpHeaders headers, Content content) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            String spaceKey = content.getSpace().getKey();
            checkEdit(user, spaceKey);
            Map.Entry<ContentRepresentation, ContentBody> body = content.getBody().entrySet().stream().findFirst().orElse(null);
            // The requested content type and any ancestors are ignored here, whereas the real
            // content API creates the given type under the given parent.
            return toContent(state.createContent(spaceKey, content.getTitle(), body == null ? "" : body.getValue().getValue(),
                    body == null ? "STORAGE" : body.getKey().name(), status(content.getStatus()), user.name), "body.storage");
        }
    }

    /** Saving content with status current publishes it. */
    @PUT
    @Path("api/content/{id}")
    public Content update(@Context HttpHeaders headers, @PathParam("id") long id, Content content) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            State.ContentRec stored = state.content(id);
            checkEdit(user, stored.spaceKey);
            // The real API requires the next version number and also stores a new body; this stub
            // ignores the version and the body and changes only the status and title.
            if (content.getStatus() == ContentStatus.CURRENT) {
                state.publish(id, content.getTitle());
            } else if (content.getTitle() != null) {
                stored.title = content.getTitle();
            }
            return toContent(stored, "body.storage");
        }
    }

    @DELETE
    @Path("api/content/{id}")
    public void delete(@Context HttpHeaders headers, @PathParam("id") long id) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            checkEdit(user, state.content(id).spaceKey);
            // The real API first moves current content to the trash; this stub removes it at once.
            state.contents.remove(id);
        }
    }

    /**
     * Creates content from a blueprint: a page, a shared draft while site-wide shared drafts are on, else a legacy
     * draft of the caller's own. The answer carries the expansions asked for.
     */
    @POST
    @Path("experimental/cc/content/blueprint/{blueprintId}/instance")
    public ContentBlueprintInstance createInstance(@Context HttpHeaders headers, @PathParam("blueprintId") String blueprintId,
            @QueryParam("expand") String expand, ContentBlueprintInstance instance) {
        State.UserRec user = host.caller(headers);
        ContentBlueprintId id = ContentBlueprintId.fromString(blueprintId);
        Content requested = instance.getContent();
        synchronized (state) {
            checkEdit(user, id.getSpaceKey());
            boolean legacyDraft = requested.getStatus() == ContentStatus.DRAFT && !state.siteFeatures.contains("site-wide.shared-drafts");
            State.ContentRec content = state.createFromBlueprint(id.getModuleCompleteKey(), id.getSpaceKey(), requested.getTitle(),
                    instance.getContentBlueprintSpec().getContext(), status(requested.getStatus()), user);
            if (legacyDraft) {
                state.contents.remove(content.id);
                State.DraftRec draft = new State.DraftRec();
                draft.id = content.id;
                draft.pageId = Draft.NEW;
                draft.owner = user.name;
                draft.type = "page";
                draft.spaceKey = content.spaceKey;
                draft.title = content.title;
                state.drafts.add(draft);
            }
            return ContentBlueprintInstance.builder().content(toContent(content, expand))
                    .contentBlueprintSpec(instance.getContentBlueprintSpec()).build();
        }
    }

    @POST
    @Path("experimental/cc/content/blueprint/instance/{contentId}")
    public Content publishInstance(@Context HttpHeaders headers, @PathParam("contentId") long contentId,
            @QueryParam("expand") String expand, Content content) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            checkEdit(user, state.content(contentId).spaceKey);
            return toContent(state.publish(contentId, content.getTitle()), expand);
        }
    }

    private void checkEdit(State.UserRec user, String spaceKey) {
        if (user == null || !state.hasSpacePermission(spaceKey, user, State.EDIT)) {
            throw new State.Refused(403, "You are not permitted to edit content in space: " + spaceKey);
        }
    }

    private static String status(ContentStatus status) {
        return status == ContentStatus.DRAFT ? "draft" : "current";
    }

    /** The content as the API answers it: its storage body only when "body.storage" is expanded. */
    private Content toContent(State.ContentRec content, String expand) {
        State.SpaceRec space = state.spaces.get(content.spaceKey);
        // Every content is answered as a page here, whereas the real API reports each content's
        // own type, such as blogpost.
        Content.Builder builder = Content.builder(ContentType.PAGE).id(ContentId.of(content.id)).title(content.title)
                .space(new Space(content.spaceKey, space == null ? null : space.name, null))
                .status(content.status.equals("draft") ? ContentStatus.DRAFT : ContentStatus.CURRENT);
        List<String> expansions = expand == null ? List.of() : Arrays.asList(expand.split(","));
        if (expansions.contains("body.storage")) {
            builder.body(content.body, ContentRepresentation.STORAGE);
        }
        return builder.build();
    }
}
