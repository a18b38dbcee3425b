// Stand-in host: the HTML pages that a browser reaches, computed from the state on each request.
package standin.host;

import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;

import java.net.URI;
import java.util.*;

import javax.ws.rs.*;
import javax.ws.rs.core.*;

@Path("/")
@Produces(MediaType.TEXT_HTML)
public class PageResource {
    /** Checks the key with the host on each real change of the key, or of the name, which makes the key. */
    private static final String SPACE_FORM_SCRIPT = "<script>(() => {"
            + "const f = document.forms.cs, n = f.elements.namedItem('name'), k = f.elements.namedItem('spaceKey');"
            + "const last = {name: n.value, spaceKey: k.value}; let keyOk = false;"
            + "const show = (input, error) => input.nextElementSibling.textContent = error || '';"
            + "const update = () => f.querySelector('button').disabled = !(n.value.trim() && keyOk);"
            + "f.oninput = f.onchange = f.onkeyup = e => { if ((e.target != n && e.target != k) || e.target.value == last[e.target.name]) return;"
            + "if (e.target == n) { last.name = n.value; show(n, n.value.trim() ? '' : 'You must enter a space name.');"
            + "const words = n.value.trim().split(/\\s+/);"
            + "k.value = (words.length > 1 ? words.map(w => w[0]).join('') : words[0]).toUpperCase().replace(/[^A-Z0-9]/g, ''); }"
            + "const key = k.value;"
            + "if (key != last.spaceKey) { last.spaceKey = key; fetch('/spaces/checkspacekey.action?key=' + encodeURIComponent(key))"
            + ".then(r => r.json()).then(j => { if (k.value == key) { show(k, j.error); keyOk = !j.error; update(); } }); }"
            + "update(); }; })();</script>";
    private static final String PROMOTE_SCRIPT = "<script>function promote(a) { const up = a.textContent == 'Promote';"
            + "fetch('/rest/create-dialog/1.0/promotions/' + a.closest('table').dataset.space + '/' + encodeURIComponent(a.closest('tr').dataset.key),"
            + " {method: up ? 'PUT' : 'DELETE'}).then(r => { if (r.ok) a.textContent = up ? 'Demote' : 'Promote'; }); }</script>";

    private final Host host;
    private final State state;

    PageResource(Host host) {
        this.host = host;
        this.state = host.state;
    }

    static String viewUrl(State.ContentRec content) {
        return "/pages/viewpage.action?pageId=" + content.id;
    }

    @GET
    public String root() {
        // The root page is empty here, whereas Confluence sends a browser at its root on to the
        // dashboard or to the login page.
        return "<!DOCTYPE html><html><head><title>Stand-in host</title></head><body></body></html>";
    }

    @GET
    @Path("login.action")
    public String login() {
        return page("Log in", "", "<form method='post' action='/dologin.action'><input name='os_username'>"
                + "<input name='os_password' type='password'><button id='loginButton'>Log in</button></form>");
    }

    @POST
    @Path("dologin.action")
    public Response doLogin(@FormParam("os_username") String username, @FormParam("os_password") String password) {
        State.UserRec user = state.authenticate(username, password);
        if (user == null) {
            return Response.status(401).entity(login()).build();
        }
        String session = UUID.randomUUID().toString();
        host.sessions.put(session, user.name);
        return Response.seeOther(URI.create("/dashboard.action")).cookie(new NewCookie("session", session, "/", null, null, -1, false)).build();
    }

    @GET
    @Path("dashboard.action")
    public String dashboard(@Context HttpHeaders headers) {
        return dashboard(host.caller(headers), spaceDialog("", "", false, null));
    }

    private String dashboard(State.UserRec user, String dialog) {
        return page("Dashboard", "", spaceButton("create-space-button", user, dialog));
    }

    @GET
    @Path("spacedirectory/view.action")
    public String spaceDirectory(@Context HttpHeaders headers) {
        return page("Space directory", "", spaceButton("addSpaceLink", host.caller(headers), spaceDialog("", "", false, null)));
    }

    private String spaceButton(String id, State.UserRec user, String dialog) {
        return state.canCreateSpace(user) ? "<button id='" + id + "' onclick='this.nextSibling.hidden=false'>Create space</button>" + dialog : "";
    }

    /** The create-space dialog, open on its blank-space form when the host refused that form with an error. */
    private static String spaceDialog(String name, String key, boolean isPrivate, String error) {
        String closed = error == null ? " hidden" : "";
        return "<div id='create-dialog'" + closed + "><button class='blank-space' onclick='this.hidden=true;this.nextSibling.hidden=false'"
               + (error == null ? "" : " hidden") + ">Blank space</button><form name='cs' method='post' action='/spaces/createspace.action'" + closed
               + "><div><input name='name' value='" + esc(name) + "'><div class='error'></div></div><div><input name='spaceKey' value='" + esc(key)
               + "'><div class='error'>" + esc(error) + "</div></div><label><input type='checkbox' name='private' value='true'"
               + (isPrivate ? " checked" : "") + ">Private</label><button class='create-dialog-submit-button' disabled>Create</button></form>"
               + SPACE_FORM_SCRIPT + "</div>";
    }

    @GET
    @Path("spaces/checkspacekey.action")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, String> checkSpaceKey(@QueryParam("key") String key) {
        return Collections.singletonMap("error", state.spaceKeyError(key));
    }

    @POST
    @Path("spaces/createspace.action")
    public Response createSpace(@Context HttpHeaders headers, @FormParam("name") String name, @FormParam("spaceKey") String key,
            @FormParam("private") boolean isPrivate) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            try {
                return seeOther(viewUrl(state.content(state.createSpace(user, key, name, isPrivate, state.spaceBlueprint(State.CREATE_CONTENT_PLUGIN + ":create-blank-space-blueprint")).homePageId)));
            } catch (State.Refused e) {
                return Response.ok(dashboard(user, spaceDialog(name, key, isPrivate, e.getMessage()))).build();
            }
        }
    }

    @GET
    @Path("pages/viewpage.action")
    public String viewPage(@Context HttpHeaders headers, @QueryParam("pageId") long pageId) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            State.ContentRec page = state.content(pageId);
            require(page.spaceKey, user, State.VIEW);
            return page(page.title, "<meta name='ajs-space-key' content='" + esc(page.spaceKey) + "'>", "<h1 id='title-text'>" + esc(page.title)
                    + "</h1>" + createDialog(page.spaceKey, user) + "<div>" + (page.representation.equals("WIKI") ? wiki(page.body) : page.body) + "</div>");
        }
    }

    @GET
    @Path("display/{spaceKey}")
    public String spaceHome(@Context HttpHeaders headers, @PathParam("spaceKey") String spaceKey) {
        return viewPage(headers, state.space(spaceKey).homePageId);
    }

    /** Wiki markup: the expand macro, closed until its control is clicked, and bold and underlined text. */
    private static String wiki(String markup) {
        // Other wiki markup, such as headings, links or macros other than expand, stays as escaped
        // text here, whereas Confluence's wiki renderer converts it.
        return esc(markup).replaceAll("\\*([^*\\n]+)\\*", "<b>$1</b>").replaceAll("\\+([^+\\n]+)\\+", "<u>$1</u>")
                .replaceAll("(?s)\\{expand(?::([^}]*))?}(.*?)\\{expand}", "<div class='expand-container'><div class='expand-control' "
                        + "onclick='this.nextSibling.hidden=!this.nextSibling.hidden'>$1</div><div class='expand-content' hidden>$2</div></div>");
    }

    /** The Create button and dialog, for a user who may edit in the space: while the space has promotions, the rest wait behind "show more". */
    private String createDialog(String spaceKey, State.UserRec user) {
        if (!state.hasSpacePermission(spaceKey, user, State.EDIT)) {
            return "";
        }
        Set<String> promoted = state.space(spaceKey).promoted;
        StringBuilder items = new StringBuilder();
        for (State.Module module : state.enabledBlueprints(spaceKey)) {
            items.append("<li data-key='" + esc(module.completeKey) + "'" + (promoted.isEmpty() || promoted.contains(module.completeKey) ? "" : " hidden")
                    + " onclick='const f = this.closest(\"div\").querySelector(\"form\"); f.blueprint.value = this.dataset.key; f.hidden = false'>"
                    + esc(module.name()) + "</li>");
        }
        return "<button id='create-page-button' onclick='this.nextSibling.hidden=false'>Create</button><div id='create-content-dialog' hidden><ul>"
               + items + "</ul>" + (promoted.isEmpty() ? ""
                       : "<a class='show-more' onclick='this.hidden = true; for (const li of this.previousSibling.children) li.hidden = false'>Show more</a>")
               + "<form action='/plugins/createcontent/editor' hidden>" + hidden("spaceKey", spaceKey) + hidden("blueprint", "")
               + "<input name='title'><button class='create-dialog-next'>Next</button></form><button class='cancel' onclick='this.parentNode.hidden=true'>Cancel</button></div>";
    }

    @GET
    @Path("plugins/createcontent/editor")
    public String editor(@QueryParam("spaceKey") String spaceKey, @QueryParam("blueprint") String blueprint, @QueryParam("title") String title) {
        return page("Create page", "", "<form method='post'>" + hidden("spaceKey", spaceKey) + hidden("blueprint", blueprint) + "<input name='title' value='"
                + esc(title) + "'><button id='rte-button-publish'>Save</button></form>");
    }

    @POST
    @Path("plugins/createcontent/editor")
    public Response saveEditor(@Context HttpHeaders headers, @FormParam("spaceKey") String spaceKey, @FormParam("blueprint") String blueprint,
            @FormParam("title") String title) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            require(spaceKey, user, State.EDIT);
            return seeOther(viewUrl(state.createFromBlueprint(blueprint, spaceKey, title, Map.of(), "current", user)));
        }
    }

    /** A space's blueprints and templates, to promote or demote, and blueprint templates to edit; with no space, the global ones. */
    @GET
    @Path("pages/templates2/listpagetemplates.action")
    public String templates(@Context HttpHeaders headers, @QueryParam("key") String spaceKey) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            if (spaceKey == null ? !state.isSiteAdmin(user) : !state.hasSpacePermission(spaceKey, user, State.ADMINISTER)) {
                throw new State.Refused(403, "You are not permitted to administer these templates");
            }
            Set<String> promoted = spaceKey == null ? null : state.space(spaceKey).promoted;
            StringBuilder rows = new StringBuilder();
            for (State.Module module : state.enabledBlueprints(spaceKey)) {
                ContentTemplateRef ref = state.contentBlueprint(module.completeKey).getContentTemplateRefs().get(0);
                rows.append(row(module.completeKey, module.name(), promoted, spaceKey == null ? "" : "<a class='edit' data-template-key='"
                        + esc(ref.getPluginModuleKey()) + "' href='/pages/templates2/edittemplate.action?key=" + esc(spaceKey) + "&amp;ref=" + ref.getId() + "'>Edit</a>"));
            }
            state.templates.values().stream().filter(template -> Objects.equals(template.spaceKey, spaceKey))
                    .forEach(template -> rows.append(row("template:" + template.id, template.name, promoted, "")));
            return page("Templates", "", spaceKey == null ? "<table id='global-templates'>" + rows + "</table>" : "<table id='space-templates' data-space='"
                    + esc(spaceKey) + "'>" + rows + "</table>" + createDialog(spaceKey, user) + PROMOTE_SCRIPT);
        }
    }

    private static String row(String key, String name, Set<String> promoted, String edit) {
        return "<tr data-key='" + esc(key) + "'><td>" + esc(name) + "</td><td>" + (promoted == null ? ""
                : "<a class='promotion' onclick='promote(this)'>" + (promoted.contains(key) ? "Demote" : "Promote") + "</a>") + "</td><td>" + edit + "</td></tr>";
    }

    @GET
    @Path("pages/templates2/edittemplate.action")
    public String editTemplate(@Context HttpHeaders headers, @QueryParam("key") String spaceKey, @QueryParam("ref") UUID ref) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            require(spaceKey, user, State.ADMINISTER);
            return page("Edit template", "", "<form id='edit-template' method='post'><textarea name='content'>" + esc(state.templateText(ref, spaceKey))
                    + "</textarea><button>Save</button></form>");
        }
    }

    @POST
    @Path("pages/templates2/edittemplate.action")
    public Response saveTemplate(@Context HttpHeaders headers, @QueryParam("key") String spaceKey, @QueryParam("ref") UUID ref,
            @FormParam("content") String content) {
        State.UserRec user = host.caller(headers);
        synchronized (state) {
            require(spaceKey, user, State.ADMINISTER);
            state.editTemplate(spaceKey, ref, content);
        }
        return seeOther("/pages/templates2/listpagetemplates.action?key=" + spaceKey);
    }

    private void require(String spaceKey, State.UserRec user, String permission) {
        if (!state.hasSpacePermission(spaceKey, user, permission)) {
            throw new State.Refused(403, "You are not permitted to do this in space: " + spaceKey);
        }
    }

    private static Response seeOther(String path) {
        return Response.seeOther(URI.create(path)).build();
    }

    private static String hidden(String name, String value) {
        return "<input type='hidden' name='" + name + "' value='" + esc(value) + "'>";
    }

    private static String page(String title, String head, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title>" + head
               + "<style>div.error:empty { display: none }</style></head><body>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
