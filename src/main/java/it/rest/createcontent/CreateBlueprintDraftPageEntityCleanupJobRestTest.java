/*
 * Functional tests for the plugin's draft-page cleanup job. Each test stores a draft create
 * request as JSON, with usernames in viewPermissionsUsers, as a content property. It may also
 * preset the cleaned marker, then runs the job through triggerJob and reads the properties back
 * over RPC. The tests check either that the usernames were replaced by user keys and the marker
 * was set to LATEST_CLEANED_VERSION, or that the record was left alone. All scheduled jobs are
 * paused for the whole class, so only jobs triggered explicitly here can change the properties.
 * The batch size system property is cleared after every test.
 */
package it.rest.createcontent;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.content.Version;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.test.plugin.Plugin;
import com.atlassian.confluence.test.plugin.SimplePlugin;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.scheduler.PluginQuartzJob;
import com.atlassian.confluence.test.rest.api.scheduler.QuartzJob;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcSession;
import com.atlassian.confluence.test.rpc.api.FunctestRpc;
import com.atlassian.confluence.test.rpc.api.permissions.GlobalPermission;
import com.atlassian.confluence.test.rpc.api.permissions.SpacePermission;
import com.atlassian.confluence.test.stateless.ConfluenceStatelessRestTestRunner;
import com.atlassian.confluence.test.stateless.ResetFixtures;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.PageFixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;
import com.atlassian.confluence.util.test.annotations.ExportedTestClass;
import com.atlassian.sal.api.user.UserKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.isEmptyOrNullString;

/**
 * Functional test for CreateBlueprintDraftPageEntityCleanupJob.
 */
@RunWith(ConfluenceStatelessRestTestRunner.class)
@ExportedTestClass
public class CreateBlueprintDraftPageEntityCleanupJobRestTest {

    /**
     * Content property key under which the job finds the stored draft create request JSON that it
     * rewrites.
     */
    private static final String DRAFT_CREATE_REQUEST = "create.blueprint.page.draft.request";

    /**
     * Content property key for the marker the job writes after processing a record; it is read as
     * a string and compared with LATEST_CLEANED_VERSION.
     */
    private static final String CLEANED_RECORD_KEY = "create.blueprint.page.draft.cleaned";

    /**
     * Marker value expected after a job run. A record already carrying this value is skipped by
     * the job, while an older value such as "1" makes the job process the record again.
     */
    private static final String LATEST_CLEANED_VERSION = "3";

    /**
     * System property read by the job as its batch size. setBatchSize sets it and tearDown clears
     * it, so a value set by one test does not carry into the next.
     */
    private static final String JOB_BATCH_SIZE_KEY = "CreateBlueprintDraftPageEntityCleanupJob-batchSize";

    /**
     * Group 1 captures the viewPermissionsUsers value and relies on parentPageId being the next
     * key, as in sampleJsonEntity. For the value "u1,u2" the group is "u1,u2". An empty value does
     * not match because \S+ needs at least one character, so it can only check non-empty lists.
     */
    private final Pattern viewPermissionsPattern = Pattern.compile("\"viewPermissionsUsers\"\\s*:\\s*\"(\\S+)\",\\s*\"parentPageId\"");

    /**
     * Plugin that owns the cleanup job; triggerJob passes it to PluginQuartzJob to address the
     * job.
     */
    private static final Plugin THIS_PLUGIN = new SimplePlugin("com.atlassian.confluence.plugins.confluence-create-content-plugin");

    /**
     * Static client injected by the runner, used for functest property reads and writes and for
     * system properties.
     */
    @Inject
    private static ConfluenceRpcClient rpcClient;

    /**
     * Static client injected by the runner, used for the scheduler, cache flushes and the content
     * service.
     */
    @Inject
    private static ConfluenceRestClient restClient;

    /**
     * Administrator who is space admin and the author of every page fixture; the admin sessions
     * act with this permission level.
     */
    @Fixture
    private static UserFixture admin = UserFixture.userFixture()
            .globalPermission(GlobalPermission.CONFLUENCE_ADMIN)
            .build();

    /**
     * Its username is written into viewPermissionsUsers, and its user key is expected in the first
     * position after cleanup.
     */
    @Fixture
    private static UserFixture user1 = UserFixture.userFixture().build();

    /**
     * Second entry of viewPermissionsUsers; order is kept, so its key is expected after user1's
     * key.
     */
    @Fixture
    private static UserFixture user2 = UserFixture.userFixture().build();

    /**
     * Space holding all page fixtures; both users have regular permissions in it.
     */
    @Fixture
    private static SpaceFixture space = SpaceFixture.spaceFixture()
            .permission(admin, SpacePermission.ADMIN_PERMISSIONS)
            .permission(user1, SpacePermission.REGULAR_PERMISSIONS)
            .permission(user2, SpacePermission.REGULAR_PERMISSIONS)
            .build();

    @Fixture
    private static PageFixture page1 = PageFixture.pageFixture()
            .title("Blueprint draft page1 (not really a blueprint)")
            .space(space)
            .status(ContentStatus.DRAFT)
            .content("Published page1 content", ContentRepresentation.STORAGE)
            .author(admin)
            .build();

    /**
     * page2 to page4 are used only by testBatchedCleanup, where three records with a batch size of
     * 2 need two job runs.
     */
    @Fixture
    private static PageFixture page2 = PageFixture.pageFixture()
            .title("Blueprint draft page2 (not really a blueprint)")
            .space(space)
            .status(ContentStatus.DRAFT)
            .content("Published page2 content", ContentRepresentation.STORAGE)
            .author(admin)
            .build();

    @Fixture
    private static PageFixture page3 = PageFixture.pageFixture()
            .title("Blueprint draft page3 (not really a blueprint)")
            .space(space)
            .status(ContentStatus.DRAFT)
            .content("Published page3 content", ContentRepresentation.STORAGE)
            .author(admin)
            .build();

    @Fixture
    private static PageFixture page4 = PageFixture.pageFixture()
            .title("Blueprint draft page4 (not really a blueprint)")
            .space(space)
            .status(ContentStatus.DRAFT)
            .content("Published page4 content", ContentRepresentation.STORAGE)
            .author(admin)
            .build();

    // "viewPermissionsUsers" property is filled with usernames.
    // These are expected to be replaced with user keys when the cleanup job runs.
    private String sampleJsonEntity = "{" +
            "  \"spaceKey\": \"%s\"," +
            "  \"contentBlueprintId\": \"9d6a2700-3592-41ce-a939-fb29a1adc5a8\"," +
            "  \"contentTemplateId\": \"\"," +
            "  \"contentTemplateKey\": \"\"," +
            "  \"title\": \"\"," +
            "  \"viewPermissionsUsers\": \"%s\"," +
            "  \"parentPageId\": 0," +
            "  \"moduleCompleteKey\": null," +
            "  \"context\": {" +
            "    \"name\": \"Meeting notes\"," +
            "    \"description\": \"Plan your meetings and share notes and actions with your team.\"," +
            "    \"styleClass\": \"confluence-icon-meeting-notes\"," +
            "    \"iconURL\": \"/confluence/s/en_GB/7702/NOCACHE/9.0.4/_/download/resources/com.atlassian.confluence.plugins.confluence-create-content-plugin:resources/images/preview-default-template.png\"," +
            "    \"itemModuleCompleteKey\": \"com.atlassian.confluence.plugins.confluence-business-blueprints:meeting-notes-item\"," +
            "    \"blueprintModuleCompleteKey\": \"com.atlassian.confluence.plugins.confluence-business-blueprints:meeting-notes-blueprint\"," +
            "    \"contentBlueprintId\": \"9d6a2700-3592-41ce-a939-fb29a1adc5a8\"," +
            "    \"howToUseTemplate\": \"Confluence.Blueprints.Meeting.Notes.howTo\"," +
            "    \"skipHowToUse\": false," +
            "    \"isNew\": false," +
            "    \"isPromoted\": false," +
            "    \"new\": false," +
            "    \"promoted\": false," +
            "    \"spaceKey\": \"%s\"," +
            "    \"documentOwner\": \"<li><p><ac:link><ri:user ri:username=\\\"admin\\\" /></ac:link></p></li><li><p><ac:placeholder ac:type=\\\"mention\\\">@mention a person to add them as an attendee and they will be notified.</ac:placeholder></p></li>\"," +
            "    \"currentDate\": \"Sep 05, 2018\"," +
            "    \"currentDateLozenge\": \"<time datetime=\\\"2018-09-05\\\"></time>\"," +
            "    \"ContentPageTitle\": \"2018-09-05 Meeting notes\"" +
            "  }" +
            "}";

    /**
     * Admin functest component, assigned in setUp before any test body uses it.
     */
    private FunctestRpc functestRpc;

    /**
     * Assigns functestRpc first, because every test and helper reads properties through it. The
     * anonymous QuartzJob addresses the gardening job only by its name and group.
     */
    @Before
    public void setUp() {
        functestRpc = rpcClient.getAdminSession().getFunctestComponent();

        // run the property entry gardening job before each test
        restClient.getAdminSession().scheduler().triggerJob(new QuartzJob() {
            @Override
            public String getName() {
                return "PropertyEntryGardeningJob";
            }

            @Override
            public String getGroup() {
                return "DEFAULT";
            }
        });
    }

    /**
     * Removes the batch size override so the next test runs the job with its default batch size.
     */
    @After
    public void tearDown() {
        rpcClient.getAdminSession().getFunctestComponent().clearSystemProperty(JOB_BATCH_SIZE_KEY);
    }

    /**
     * Pausing every job keeps scheduled runs from changing properties between a test's setup and
     * its assertions; tearDownClass resumes them.
     */
    @BeforeClass
    public static void setUpClass() {
        restClient.getAdminSession().scheduler().pauseAllJobs();
    }

    @AfterClass
    public static void tearDownClass() {
        restClient.getAdminSession().scheduler().resumeAllJobs();
    }

    /**
     * Checks that one job run turns "name1,name2" into "key1,key2" in the same order and sets the
     * marker to LATEST_CLEANED_VERSION.
     */
    @Test
    @ResetFixtures("page1")
    public void testViewPermissionsUsersCleanedUp() {
        final String dirtyViewPermissionsUsersString = String.join(",", user1.get().getUsername(), user2.get().getUsername());
        // getOrNull assumes both fixture users have user keys; a null here would fail with an
        // exception before the job runs.
        final String cleanViewPermissionsUsersString = String.join(",", user1.get().getUserKey().getOrNull().getStringValue(), user2.get().getUserKey().getOrNull().getStringValue());

        // The three %s placeholders are filled in order: top-level spaceKey, viewPermissionsUsers,
        // then context spaceKey.
        String jsonEntity = String.format(sampleJsonEntity, space.get().getKey(), dirtyViewPermissionsUsersString, space.get().getKey());
        functestRpc.setOSContentTextProperty(page1.get().getId().asLong(), DRAFT_CREATE_REQUEST, jsonEntity);

        // Asserting before the run shows that the marker checked at the end comes from the job and
        // not from the fixture.
        assertRecordNotMarkedAsClean(page1.get().getId());
        triggerJob();

        String propertySanitised = functestRpc.getOSContentTextProperty(page1.get().getId().asLong(), DRAFT_CREATE_REQUEST);
        Matcher matcher = viewPermissionsPattern.matcher(propertySanitised);
        assertThat(matcher.find(), is(true));
        assertThat(matcher.group(1), is(cleanViewPermissionsUsersString));

        assertRecordMarkedAsClean(page1.get().getId());
    }

    /**
     * With the marker preset to LATEST_CLEANED_VERSION the job must skip the record, so group 1
     * still holds the usernames.
     */
    @Test
    @ResetFixtures("page1")
    public void testEntitiesMarkedAsDoneAreNotCleanedAgain() {
        final String dirtyViewPermissionsUsersString = String.join(",", user1.get().getUsername(), user2.get().getUsername());

        String jsonEntity = String.format(sampleJsonEntity, space.get().getKey(), dirtyViewPermissionsUsersString, space.get().getKey());
        functestRpc.setOSContentTextProperty(page1.get().getId().asLong(), DRAFT_CREATE_REQUEST, jsonEntity);
        functestRpc.setOSContentStringProperty(page1.get().getId().asLong(), CLEANED_RECORD_KEY, LATEST_CLEANED_VERSION);

        triggerJob();

        String propertySanitised = functestRpc.getOSContentTextProperty(page1.get().getId().asLong(), DRAFT_CREATE_REQUEST);
        Matcher matcher = viewPermissionsPattern.matcher(propertySanitised);
        assertThat(matcher.find(), is(true));
        assertThat(matcher.group(1), is(dirtyViewPermissionsUsersString));
    }

    @Test
    public void testEntitiesMarkedAsCleanAreReprocessedOnCleanupUpgrade() {
        final String dirtyViewPermissionsUsersString = String.join(",", user1.get().getUsername(), user2.get().getUsername());
        final String cleanViewPermissionsUsersString = String.join(",", user1.get().getUserKey().getOrNull().getStringValue(), user2.get().getUserKey().getOrNull().getStringValue());

        String jsonEntity = String.format(sampleJsonEntity, space.get().getKey(), dirtyViewPermissionsUsersString, space.get().getKey());
        functestRpc.setOSContentTextProperty(page1.get().getId().asLong(), DRAFT_CREATE_REQUEST, jsonEntity);
        functestRpc.setOSContentStringProperty(page1.get().getId().asLong(), CLEANED_RECORD_KEY, "1");

        triggerJob();

        assertRecordMarkedAsClean(page1.get().getId());

        String propertySanitised = functestRpc.getOSContentTextProperty(page1.get().getId().asLong(), DRAFT_CREATE_REQUEST);
        Matcher matcher = viewPermissionsPattern.matcher(propertySanitised);
        assertThat(matcher.find(), is(true));
        assertThat(matcher.group(1), is(cleanViewPermissionsUsersString));
    }

    /**
     * Uses its own draft created over REST, so publishing it leaves the shared fixtures untouched.
     * After publishing, the marker property is expected to be gone.
     */
    @Test
    public void testEntityCleanupRecordIsRemovedOnDraftPublish() {
        Content draft = null;
        try {
            // create draft page
            draft = Content.builder()
                    .type(ContentType.PAGE)
                    .title("CreateBlueprintDraftPageEntityCleanupJob Test Draft")
                    .space(space.get())
                    .body("Blah", ContentRepresentation.RAW)
                    .status(ContentStatus.DRAFT)
                    .build();
            // Reassigned so the server-assigned id is available for property writes, the update
            // and cleanup.
            draft = restClient.getAdminSession().contentService().create(draft);

            final String dirtyViewPermissionsUsersString = String.join(",", user1.get().getUsername(), user2.get().getUsername());

            // simulate a leftover draft create request on the draft
            String jsonEntity = String.format(sampleJsonEntity, space.get().getKey(), dirtyViewPermissionsUsersString, space.get().getKey());
            functestRpc.setOSContentTextProperty(draft.getId().asLong(), DRAFT_CREATE_REQUEST, jsonEntity);
            triggerJob();

            // check that the record is marked as cleaned
            assertRecordMarkedAsClean(draft.getId());

            // publish
            Content page = Content.builder()
                    .id(draft.getId())
                    .type(ContentType.PAGE)
                    .title("CreateBlueprintDraftPageEntityCleanupJob Test Published Draft")
                    .status(ContentStatus.CURRENT)
                    .version(Version.builder().number(1).build())
                    .build();
            // The update with CURRENT status publishes the draft. The result is reassigned so the
            // finally block finds and deletes the published page.
            draft = restClient.getAdminSession().contentService().update(page);

            // check that the record is removed
            assertRecordNotMarkedAsClean(draft.getId());
        } finally {
            // delete the draft if it still exists
            if (draft != null) {
                // Deletes only when the lookup still finds the content, which covers a failure
                // that occurs after create.
                Content persistedDraft = restClient.getAdminSession().contentService().find().withId(draft.getId()).fetchOneOrNull();

                if (persistedDraft != null) {
                    restClient.getAdminSession().contentService().delete(draft);
                }
            }
        }
    }

    /**
     * The first run handles records left pending by other tests. That leaves only the three seeded
     * here, so the count check sees exactly this batch.
     */
    @Test
    public void testBatchedCleanup() {
        // reset cleaned states
        triggerJob();

        setBatchSize(2);

        // viewPermissionsUsers is left empty because this test checks only the markers, not the
        // rewritten value.
        String jsonEntity = String.format(sampleJsonEntity, space.get().getKey(), "", space.get().getKey());
        functestRpc.setOSContentTextProperty(page2.get().getId().asLong(), DRAFT_CREATE_REQUEST, jsonEntity);
        functestRpc.setOSContentTextProperty(page3.get().getId().asLong(), DRAFT_CREATE_REQUEST, jsonEntity);
        functestRpc.setOSContentTextProperty(page4.get().getId().asLong(), DRAFT_CREATE_REQUEST, jsonEntity);

        triggerJob();

        String page2CleanMarker = functestRpc.getOSContentStringProperty(page2.get().getId().asLong(), CLEANED_RECORD_KEY);
        String page3CleanMarker = functestRpc.getOSContentStringProperty(page3.get().getId().asLong(), CLEANED_RECORD_KEY);
        String page4CleanMarker = functestRpc.getOSContentStringProperty(page4.get().getId().asLong(), CLEANED_RECORD_KEY);

        // With batch size 2 and 3 pending records, the first run marks 2 and leaves 1. The test
        // counts non-blank markers because it does not fix which two are marked.
        assertThat(Stream.of(page2CleanMarker, page3CleanMarker, page4CleanMarker).filter(StringUtils::isNotBlank).count(), is(2L));

        // The second run processes the one remaining record, so all three must now carry the
        // latest marker.
        triggerJob();

        assertRecordMarkedAsClean(page2.get().getId());
        assertRecordMarkedAsClean(page3.get().getId());
        assertRecordMarkedAsClean(page4.get().getId());
    }

    /**
     * Passes when the marker is absent (null) or empty, which covers both a never-processed record
     * and a removed marker.
     */
    private void assertRecordNotMarkedAsClean(final ContentId contentID) {
        String cleanedRecordMarker = functestRpc.getOSContentStringProperty(contentID.asLong(), CLEANED_RECORD_KEY);
        assertThat(cleanedRecordMarker, isEmptyOrNullString());
    }

    /**
     * Requires an exact match, so an older marker such as "1" fails.
     */
    private void assertRecordMarkedAsClean(ContentId contentID) {
        String cleanedRecordMarker = functestRpc.getOSContentStringProperty(contentID.asLong(), CLEANED_RECORD_KEY);
        assertThat(cleanedRecordMarker, is(LATEST_CLEANED_VERSION));
    }

    /**
     * Runs createBlueprintPageEntityCleanupJob of THIS_PLUGIN; callers assert right after this
     * returns.
     */
    private void triggerJob() {
        //  Flush caches before and after the job run so that the assertions read the current properties.
        restClient.getAdminSession().cache().flushAllCaches();

        restClient.getAdminSession().scheduler().triggerJob(new PluginQuartzJob(THIS_PLUGIN, "createBlueprintPageEntityCleanupJob"));

        restClient.getAdminSession().cache().flushAllCaches();
    }

    /**
     * Converts the int to its decimal string, so 2 is stored as "2".
     */
    private void setBatchSize(final int batchSize) {
        rpcClient.getAdminSession().getFunctestComponent().setSystemProperty(JOB_BATCH_SIZE_KEY, batchSize + "");
    }
}
