/*
 * Acceptance tests for the create-dialog web-items REST endpoint of Space.TEST. A caller granted
 * page-edit permission, plus anonymous use and view for anonymous callers, must get a non-empty
 * item array; a caller without it must get an error message naming the space. Each request is
 * built by getWebItemsResource for a given user. Successful bodies are parsed with Gson, and
 * rejected ones are read as raw strings. rpc and baseUrl come from the base class.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.SpacePermission;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.rest.entities.CreateDialogWebItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.WebResource;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;

import java.lang.reflect.Type;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

/**
 * Acceptance tests for the Create dialog web items REST resource.
 */
public class CreateDialogWebItemsRestAcceptanceTest extends AbstractRestTest {
    /**
     * The admin login is needed before grantPermission; TEST then receives PAGE_EDIT on the space.
     */
    @Test
    public void testUserRequestWithPermission() throws Exception {
        rpc.logIn(User.ADMIN);
        rpc.grantPermission(SpacePermission.PAGE_EDIT, Space.TEST, User.TEST);

        WebResource resource = getWebItemsResource(User.TEST);
        CreateDialogWebItemEntity[] items = getWebItemsFromResource(resource);

        Assert.assertTrue(items.length > 0);
    }

    /**
     * No grants are made; the body is read raw because an error response is not an item array.
     */
    @Test
    public void testUserRequestWithoutPermission() throws Exception {
        WebResource resource = getWebItemsResource(User.TEST);
        String error = RestHelper.doRawGet(resource, String.class, "application/json");

        Assert.assertThat(error, Matchers.containsString("You are not permitted to see Create dialog items for space: " + Space.TEST.getKey()));
    }

    /**
     * Anonymous callers need global anonymous use as well as both PAGE_EDIT and VIEW on the space.
     */
    @Test
    public void testAnonymousRequestWithPermission() throws Exception {
        rpc.logIn(User.ADMIN);
        rpc.grantAnonymousUsePermission();
        rpc.grantPermission(SpacePermission.PAGE_EDIT, Space.TEST, User.ANONYMOUS);
        rpc.grantPermission(SpacePermission.VIEW, Space.TEST, User.ANONYMOUS);

        WebResource resource = getWebItemsResource(User.ANONYMOUS);
        CreateDialogWebItemEntity[] items = getWebItemsFromResource(resource);

        Assert.assertTrue(items.length > 0);
    }

    /**
     * Anonymous access is enabled but no space permission is granted, so the endpoint must refuse.
     */
    @Test
    public void testAnonymousRequestWithoutPermission() throws Exception {
        rpc.logIn(User.ADMIN);
        rpc.enableAnonymousAccess();

        WebResource resource = getWebItemsResource(User.ANONYMOUS);
        String error = RestHelper.doRawGet(resource, String.class, "application/json");

        Assert.assertThat(error, Matchers.containsString("You are not permitted to see Create dialog items for space: " + Space.TEST.getKey()));
    }

    private WebResource getWebItemsResource(User fetchAsUser) {
        return RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/blueprints/web-items?spaceKey=" + Space.TEST.getKey(), fetchAsUser);
    }

    /**
     * The anonymous TypeToken subclass gives Gson the array element type needed to build
     * CreateDialogWebItemEntity[].
     */
    private CreateDialogWebItemEntity[] getWebItemsFromResource(WebResource resource) {
        String json = RestHelper.getJsonResponseString(resource);
        Type type = new TypeToken<CreateDialogWebItemEntity[]>() {}.getType();

        return new Gson().fromJson(json, type);
    }
}
