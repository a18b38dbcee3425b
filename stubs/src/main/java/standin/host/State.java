// Stand-in host: the in-memory state of the stand-in wiki server, and the rules that act on it.
package standin.host;

import com.atlassian.confluence.plugins.createcontent.api.events.BlueprintPageCreateEvent;
import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class State {
    public static final String USERS_GROUP = "confluence-users";
    public static final String ANONYMOUS = "anonymous";
    public static final String VIEW = "view", EDIT = "edit", ADMINISTER = "administer";
    public static final String SITE_ADMIN = "admin", CREATE_SPACE = "createspace";
    public static final String CREATE_CONTENT_PLUGIN = "com.atlassian.confluence.plugins.confluence-create-content-plugin";
    public static final Set<String> UNDELETABLE = Set.of(CREATE_CONTENT_PLUGIN + ":create-blank-page", CREATE_CONTENT_PLUGIN + ":create-blog-post");

    private static final String BUILT_IN_DESCRIPTOR = "<atlassian-plugin key='" + CREATE_CONTENT_PLUGIN + "' name='Create content'>"
            + "<content-template key='blank-page-template'/>"
            + "<content-template key='blank-space-home-template'/>"
            + "<blueprint key='create-blank-page' name='Blank page' content-template-key='blank-page-template'/>"
            + "<blueprint key='create-blog-post' name='Blog post' content-template-key='blank-page-template'/>"
            + "<space-blueprint key='create-blank-space-blueprint' name='Blank space' home-page='blank-space-home-template'/>"
            + "<job key='createBlueprintPageEntityCleanupJob'/>"
            + "</atlassian-plugin>";
    public static final String DRAFT_REQUEST = "create.blueprint.page.draft.request";
    public static final String CLEANED_MARKER = "create.blueprint.page.draft.cleaned";
    public static final int CLEANED_VERSION = 3;
    public static final String BATCH_SIZE_KEY = "CreateBlueprintDraftPageEntityCleanupJob-batchSize";
    public static final int DEFAULT_BATCH_SIZE = 100;

    public static class UserRec {
        public final String name, key;
        public String password;
        public final Set<String> groups = ConcurrentHashMap.newKeySet(), globalPerms = ConcurrentHashMap.newKeySet();

        UserRec(String name, String password, String key) {
            this.name = name;
            this.password = password;
            this.key = key;
        }
    }

    public static class SpaceRec {
        public final String key;
        public String name;
        public long homePageId;
        /** Principal (a username, "group:" and a group name, or ANONYMOUS) to its permissions. */
        public final Map<String, Set<String>> perms = new HashMap<>();
        /** Promoted blueprint module keys, and "template:" followed by a user template's id. */
        public final Set<String> promoted = ConcurrentHashMap.newKeySet();
        public final Set<String> disabledModules = ConcurrentHashMap.newKeySet();
        /** Template ref id to the content that this space saved for it. */
        public final Map<UUID, String> templateEdits = new HashMap<>();

        SpaceRec(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }

    public static class ContentRec {
        public final long id;
        public String title, spaceKey, body = "", representation = "STORAGE", status = "current", author;
        public final Set<String> labels = new LinkedHashSet<>();
        public final Map<String, String> textProps = new ConcurrentHashMap<>(), stringProps = new ConcurrentHashMap<>();

        ContentRec(long id) {
            this.id = id;
        }
    }

    /** A draft of the editor's own, not a piece of content: the page id is Draft.NEW for a page not yet created. */
    public static class DraftRec {
        public long id;
        public String pageId, owner, type, spaceKey, title;
    }

    public static class TemplateRec {
        public long id;
        public String name, content, spaceKey;
    }

    public static class Module {
        public final String type, key, completeKey;
        public final Map<String, String> attrs = new HashMap<>();
        public String text = "";

        Module(String pluginKey, Element element) {
            type = element.getTagName();
            key = element.getAttribute("key");
            completeKey = pluginKey + ":" + key;
            for (int i = 0; i < element.getAttributes().getLength(); i++) {
                Node attr = element.getAttributes().item(i);
                attrs.put(attr.getNodeName(), attr.getNodeValue());
            }
            text = element.getTextContent().trim();
        }

        public String name() {
            return attrs.getOrDefault("name", key);
        }
    }

    public static class PluginRec {
        public final String key, name;
        public final Map<String, byte[]> files;
        public final List<Class<?>> classes;
        public final List<Module> modules = new ArrayList<>();

        public PluginRec(String key, String name, Map<String, byte[]> files, List<Class<?>> classes) {
            this.key = key;
            this.name = name;
            this.files = files;
            this.classes = classes;
        }

        public Module module(String type, String moduleKey) {
            return modules.stream().filter(m -> m.type.equals(type) && m.key.equals(moduleKey)).findFirst().orElse(null);
        }

        public String file(String name) {
            byte[] bytes = files.get(name);
            return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** Thrown when a rule of the host refuses a request: status and the message that the caller sees. */
    public static class Refused extends RuntimeException {
        public final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private long nextId = 1000;
    public final Map<String, UserRec> users = new LinkedHashMap<>();
    public final Map<String, SpaceRec> spaces = new LinkedHashMap<>();
    public final Map<Long, ContentRec> contents = new LinkedHashMap<>();
    public final List<DraftRec> drafts = new ArrayList<>();
    public final Map<Long, TemplateRec> templates = new LinkedHashMap<>();
    public final Map<String, PluginRec> plugins = new LinkedHashMap<>();
    public final Map<UUID, ContentBlueprint> contentBlueprints = new LinkedHashMap<>();
    public final Map<UUID, SpaceBlueprint> spaceBlueprints = new LinkedHashMap<>();
    public final Map<UUID, ContentTemplateRef> templateRefs = new LinkedHashMap<>();
    public final Set<String> globallyDisabled = ConcurrentHashMap.newKeySet();
    public final Set<String> siteFeatures = ConcurrentHashMap.newKeySet();
    public final Map<String, String> systemProperties = new ConcurrentHashMap<>();
    public volatile boolean anonymousUse, unlicensedAuthenticatedUse, jobsPaused;

    private final com.atlassian.event.api.EventPublisher events;

    State(com.atlassian.event.api.EventPublisher events) {
        this.events = events;
        installPlugin(new PluginRec(CREATE_CONTENT_PLUGIN, "Create content",
                Map.of("atlassian-plugin.xml", BUILT_IN_DESCRIPTOR.getBytes(StandardCharsets.UTF_8)), List.of()));
        reset();
    }

    public synchronized long nextId() {
        return ++nextId;
    }

    /** Puts back the base state; installed plugins stay installed. */
    public synchronized void reset() {
        users.clear();
        spaces.clear();
        contents.clear();
        drafts.clear();
        templates.clear();
        contentBlueprints.clear();
        spaceBlueprints.clear();
        templateRefs.clear();
        globallyDisabled.clear();
        siteFeatures.clear();
        systemProperties.clear();
        anonymousUse = unlicensedAuthenticatedUse = jobsPaused = false;
        // The base state always holds the users admin and test, whose passwords equal their names,
        // and a private space TST made by admin; a Confluence site has only the users and spaces
        // created on it.
        createUser("admin", "admin").globalPerms.add(SITE_ADMIN);
        createUser("test", "test");
        createSpace("TST", "Test Space", users.get("admin"), true);
        refreshBlueprints();
    }

    // ---- users and permissions

    public synchronized UserRec createUser(String name, String password) {
        if (users.containsKey(name)) {
            throw new Refused(400, "A user with this username already exists: " + name);
        }
        UserRec user = new UserRec(name, password, "key" + Long.toHexString(nextId()) + Integer.toHexString(name.hashCode()));
        user.groups.add(USERS_GROUP);
        users.put(name, user);
        return user;
    }

    public synchronized UserRec user(String name) {
        UserRec user = users.get(name);
        if (user == null) {
            throw new Refused(404, "No user: " + name);
        }
        return user;
    }

    public synchronized void removeUser(String name) {
        users.remove(name);
        spaces.values().forEach(space -> space.perms.remove(name));
    }

    /**
     * The user whose name and password are given, or null for anonymous. A user outside the users
     * group is unlicensed: while unlicensed authenticated use is off, such a user is anonymous.
     */
    public synchronized UserRec authenticate(String username, String password) {
        UserRec user = username == null ? null : users.get(username);
        if (user == null || !user.password.equals(password)) {
            return null;
        }
        return isLicensed(user) || unlicensedAuthenticatedUse ? user : null;
    }

    public boolean isLicensed(UserRec user) {
        return user != null && user.groups.contains(USERS_GROUP);
    }

    public synchronized boolean isSiteAdmin(UserRec user) {
        return user != null && user.globalPerms.contains(SITE_ADMIN);
    }

    public synchronized Set<String> spacePermissions(String spaceKey, UserRec user) {
        SpaceRec space = spaces.get(spaceKey);
        Set<String> result = new TreeSet<>();
        if (space == null) {
            return result;
        }
        if (user == null) {
            if (anonymousUse) {
                result.addAll(space.perms.getOrDefault(ANONYMOUS, Set.of()));
            }
            return result;
        }
        result.addAll(space.perms.getOrDefault(user.name, Set.of()));
        user.groups.forEach(group -> result.addAll(space.perms.getOrDefault("group:" + group, Set.of())));
        return result;
    }

    public synchronized boolean hasSpacePermission(String spaceKey, UserRec user, String permission) {
        return spacePermissions(spaceKey, user).contains(permission);
    }

    public synchronized void grantSpacePermission(String spaceKey, String principal, String... permissions) {
        space(spaceKey).perms.computeIfAbsent(principal, p -> new HashSet<>()).addAll(Arrays.asList(permissions));
    }

    // ---- spaces and content

    public synchronized SpaceRec space(String key) {
        SpaceRec space = key == null ? null : spaces.get(key);
        if (space == null) {
            throw new Refused(404, "No space with key: " + key);
        }
        return space;
    }

    /** A public space lets every licensed user view it; a private one gives permissions to its creator alone. */
    public synchronized SpaceRec createSpace(String key, String name, UserRec creator, boolean isPrivate) {
        String keyError = spaceKeyError(key);
        if (keyError != null) {
            throw new Refused(400, keyError);
        }
        SpaceRec space = new SpaceRec(key, name);
        spaces.put(key, space);
        if (creator != null) {
            grantSpacePermission(key, creator.name, VIEW, EDIT, ADMINISTER);
        }
        if (!isPrivate) {
            grantSpacePermission(key, "group:" + USERS_GROUP, VIEW, EDIT);
        }
        ContentRec home = createContent(key, name + " Home", "", "STORAGE", "current", creator == null ? null : creator.name);
        space.homePageId = home.id;
        return space;
    }

    /** The error that the space key gives, or null when a space can be made with it. */
    public synchronized String spaceKeyError(String key) {
        if (key == null || key.isEmpty() || !key.matches("[A-Za-z0-9]+")) {
            return "Space keys may only consist of ASCII letters or numbers (A-Z, a-z, 0-9)";
        }
        if (spaces.keySet().stream().anyMatch(key::equalsIgnoreCase)) {
            return "A space with this space key already exists.";
        }
        return null;
    }

    public synchronized boolean canCreateSpace(UserRec user) {
        return user != null && (isSiteAdmin(user) || user.globalPerms.contains(CREATE_SPACE));
    }

    /** A space made by a user who may create spaces, with the home page and the promotions of its space blueprint. */
    public synchronized SpaceRec createSpace(UserRec creator, String key, String name, boolean isPrivate, SpaceBlueprint blueprint) {
        if (!canCreateSpace(creator)) {
            throw new Refused(403, "You are not permitted to create spaces");
        }
        SpaceRec space = createSpace(key, name, creator, isPrivate);
        space.promoted.addAll(blueprint.getPromotedBlueprintKeys());
        content(space.homePageId).body = templateText(blueprint.getHomePageId(), key);
        return space;
    }

    /** Saves the space's own content of a template ref; the space's promotions stay as they were. */
    public synchronized void editTemplate(String spaceKey, UUID refId, String content) {
        if (!templateRefs.containsKey(refId)) {
            throw new Refused(404, "No template ref with id: " + refId);
        }
        space(spaceKey).templateEdits.put(refId, content);
    }

    /** Removes the space with its content, drafts, templates and promotions. */
    public synchronized boolean deleteSpace(String key) {
        if (spaces.remove(key) == null) {
            return false;
        }
        contents.values().removeIf(content -> key.equals(content.spaceKey));
        drafts.removeIf(draft -> key.equals(draft.spaceKey));
        templates.values().removeIf(template -> key.equals(template.spaceKey));
        return true;
    }

    public synchronized ContentRec createContent(String spaceKey, String title, String body, String representation, String status,
            String author) {
        ContentRec content = new ContentRec(nextId());
        content.spaceKey = spaceKey;
        content.title = title;
        content.body = body == null ? "" : body;
        content.representation = representation;
        content.status = status;
        content.author = author;
        contents.put(content.id, content);
        return content;
    }

    public synchronized ContentRec content(long id) {
        ContentRec content = contents.get(id);
        if (content == null) {
            throw new Refused(404, "No content with id: " + id);
        }
        return content;
    }

    /** Saves a draft as current content: the draft's clean-up marker goes with it. */
    public synchronized ContentRec publish(long id, String title) {
        ContentRec content = content(id);
        if ("draft".equals(content.status)) {
            content.stringProps.remove(CLEANED_MARKER);
        }
        content.status = "current";
        if (title != null) {
            content.title = title;
        }
        return content;
    }

    // ---- plugins and blueprints

    /** Installs or replaces a plugin, reading the modules of its atlassian-plugin.xml. */
    public synchronized void installPlugin(PluginRec plugin) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(plugin.files.get("atlassian-plugin.xml"))).getDocumentElement();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    plugin.modules.add(new Module(plugin.key, (Element) node));
                }
            }
        } catch (Exception e) {
            throw new Refused(400, "Invalid plugin descriptor: " + e.getMessage());
        }
        plugins.put(plugin.key, plugin);
        refreshBlueprints();
    }

    /** The module of an installed plugin, by type and complete key, or null. */
    public synchronized Module module(String type, String completeKey) {
        int colon = completeKey.indexOf(':');
        PluginRec plugin = colon < 0 ? null : plugins.get(completeKey.substring(0, colon));
        return plugin == null ? null : plugin.module(type, completeKey.substring(colon + 1));
    }

    public synchronized List<Module> modules(String type) {
        List<Module> result = new ArrayList<>();
        plugins.values().forEach(plugin -> plugin.modules.stream().filter(m -> m.type.equals(type)).forEach(result::add));
        return result;
    }

    /** Re-reads the installed plugins' blueprint modules, adding those that have no stored blueprint yet. */
    public synchronized void refreshBlueprints() {
        modules("blueprint").forEach(module -> contentBlueprint(module.completeKey));
        for (Module module : modules("space-blueprint")) {
            if (spaceBlueprints.values().stream().noneMatch(bp -> bp.getModuleCompleteKey().equals(module.completeKey))) {
                String pluginKey = module.completeKey.substring(0, module.completeKey.indexOf(':'));
                List<String> promoted = new ArrayList<>();
                for (String key : module.attrs.getOrDefault("promoted-blueprints", "").split("\\s+")) {
                    if (!key.isEmpty()) {
                        promoted.add(pluginKey + ":" + key);
                    }
                }
                ContentTemplateRef home = templateRef(pluginKey + ":" + module.attrs.get("home-page"), null);
                SpaceBlueprint blueprint = new SpaceBlueprint(UUID.randomUUID(), module.completeKey, home.getId(), promoted);
                spaceBlueprints.put(blueprint.getId(), blueprint);
            }
        }
    }

    private ContentTemplateRef templateRef(String templateCompleteKey, ContentBlueprint parent) {
        ContentTemplateRef ref = new ContentTemplateRef(UUID.randomUUID(), 0L, templateCompleteKey, templateCompleteKey, false, parent);
        templateRefs.put(ref.getId(), ref);
        return ref;
    }

    /** The stored content blueprint of a module key, made from its plugin's module when none is stored; null when neither exists. */
    public synchronized ContentBlueprint contentBlueprint(String moduleCompleteKey) {
        for (ContentBlueprint blueprint : contentBlueprints.values()) {
            if (moduleCompleteKey.equals(blueprint.getModuleCompleteKey())) {
                return blueprint;
            }
        }
        Module module = module("blueprint", moduleCompleteKey);
        if (module == null) {
            return null;
        }
        ContentBlueprint blueprint = new ContentBlueprint();
        blueprint.setModuleCompleteKey(moduleCompleteKey);
        blueprint.setI18nNameKey(module.name());
        String pluginKey = moduleCompleteKey.substring(0, moduleCompleteKey.indexOf(':'));
        blueprint.setContentTemplateRefs(new ArrayList<>(List.of(templateRef(pluginKey + ":" + module.attrs.get("content-template-key"), blueprint))));
        return storeContentBlueprint(blueprint);
    }

    public synchronized ContentBlueprint storeContentBlueprint(ContentBlueprint blueprint) {
        blueprint.setId(UUID.randomUUID());
        for (ContentTemplateRef ref : blueprint.getContentTemplateRefs()) {
            ref.setId(UUID.randomUUID());
            templateRefs.put(ref.getId(), ref);
        }
        contentBlueprints.put(blueprint.getId(), blueprint);
        return blueprint;
    }

    /** The module complete key of a content or space blueprint id. */
    public synchronized String blueprintModuleKey(UUID id) {
        if (contentBlueprints.containsKey(id)) {
            return contentBlueprints.get(id).getModuleCompleteKey();
        }
        if (spaceBlueprints.containsKey(id)) {
            return spaceBlueprints.get(id).getModuleCompleteKey();
        }
        throw new Refused(404, "No blueprint with id: " + id);
    }

    public synchronized SpaceBlueprint spaceBlueprint(String moduleCompleteKey) {
        return spaceBlueprints.values().stream().filter(bp -> bp.getModuleCompleteKey().equals(moduleCompleteKey)).findFirst()
                .orElseThrow(() -> new Refused(404, "No space blueprint: " + moduleCompleteKey));
    }

    /** The blueprint modules enabled site-wide and, given a space, in that space. */
    public synchronized List<Module> enabledBlueprints(String spaceKey) {
        List<Module> result = modules("blueprint");
        result.removeIf(module -> globallyDisabled.contains(module.completeKey)
                || (spaceKey != null && spaces.containsKey(spaceKey) && spaces.get(spaceKey).disabledModules.contains(module.completeKey)));
        return result;
    }

    /** The text of a template ref: the space's saved edit, else its plugin's template. */
    public synchronized String templateText(UUID refId, String spaceKey) {
        SpaceRec space = spaceKey == null ? null : spaces.get(spaceKey);
        if (space != null && space.templateEdits.containsKey(refId)) {
            return space.templateEdits.get(refId);
        }
        ContentTemplateRef ref = templateRefs.get(refId);
        Module module = ref == null || ref.getPluginModuleKey() == null || ref.getPluginModuleKey().isEmpty()
                        ? null : module("content-template", ref.getPluginModuleKey());
        if (module == null) {
            return "";
        }
        String file = module.attrs.get("template");
        return file == null ? module.text : plugins.get(ref.getPluginModuleKey().split(":")[0]).file(file);
    }

    private static final Pattern VARIABLE = Pattern.compile("<at:var\\s+at:name=\"([^\"]+)\"\\s*/>");

    /**
     * Creates content from a content blueprint: the template rendered with the context, the title
     * given, else the context's "title", else the blueprint's default title, and the blueprint's
     * label with each word of the context's "labelsString".
     */
    public synchronized ContentRec createFromBlueprint(String moduleCompleteKey, String spaceKey, String title, Map<String, ?> context,
            String status, UserRec author) {
        ContentBlueprint blueprint = contentBlueprint(moduleCompleteKey);
        Module module = module("blueprint", moduleCompleteKey);
        if (blueprint == null || module == null) {
            throw new Refused(404, "No content blueprint: " + moduleCompleteKey);
        }
        space(spaceKey);
        Map<String, ?> ctx = context == null ? Map.of() : context;
        Matcher matcher = VARIABLE.matcher(templateText(blueprint.getContentTemplateRefs().get(0).getId(), spaceKey));
        StringBuilder body = new StringBuilder();
        while (matcher.find()) {
            Object value = ctx.get(matcher.group(1));
            matcher.appendReplacement(body, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(body);
        if (title == null || title.isEmpty()) {
            title = ctx.get("title") != null ? ctx.get("title").toString() : module.attrs.getOrDefault("default-title", module.attrs.get("name"));
        }
        ContentRec content = createContent(spaceKey, title, body.toString(), "STORAGE", status, author == null ? null : author.name);
        if (module.attrs.containsKey("label")) {
            content.labels.add(module.attrs.get("label"));
        }
        Object labels = ctx.get("labelsString");
        if (labels != null) {
            Arrays.stream(labels.toString().split("\\s+")).filter(label -> !label.isEmpty()).forEach(content.labels::add);
        }
        if (status.equals("current")) {
            events.publish(new BlueprintPageCreateEvent(content));
        }
        return content;
    }

    // ---- scheduled jobs

    /** Runs a job by its name: the gardening job, or the create-content plugin's clean-up job. */
    public synchronized void runJob(String name) {
        if (name.equals("PropertyEntryGardeningJob")) {
            return; // properties live on their content, so none is left behind to garden
        }
        if (!name.equals(CREATE_CONTENT_PLUGIN + ":createBlueprintPageEntityCleanupJob")) {
            throw new Refused(404, "No job: " + name);
        }
        String batchSize = systemProperties.get(BATCH_SIZE_KEY);
        int left = batchSize == null ? DEFAULT_BATCH_SIZE : Integer.parseInt(batchSize);
        for (ContentRec content : contents.values()) {
            String request = content.textProps.get(DRAFT_REQUEST);
            String marker = content.stringProps.get(CLEANED_MARKER);
            if (left <= 0 || request == null || (marker != null && !marker.isEmpty() && Integer.parseInt(marker) >= CLEANED_VERSION)) {
                continue;
            }
            content.textProps.put(DRAFT_REQUEST, cleanViewPermissionsUsers(request));
            content.stringProps.put(CLEANED_MARKER, String.valueOf(CLEANED_VERSION));
            left--;
        }
    }

    private static final Pattern VIEW_PERMISSIONS_USERS = Pattern.compile("(\"viewPermissionsUsers\"\\s*:\\s*\")([^\"]*)(\")");

    /** Rewrites the request's viewPermissionsUsers from usernames to user keys; an empty value stays empty. */
    private String cleanViewPermissionsUsers(String request) {
        Matcher matcher = VIEW_PERMISSIONS_USERS.matcher(request);
        if (!matcher.find()) {
            return request;
        }
        StringJoiner keys = new StringJoiner(",");
        for (String name : matcher.group(2).split(",")) {
            String trimmed = name.trim();
            if (!trimmed.isEmpty()) {
                keys.add(users.containsKey(trimmed) ? users.get(trimmed).key : trimmed);
            }
        }
        return request.substring(0, matcher.start(2)) + keys + request.substring(matcher.end(2));
    }
}
