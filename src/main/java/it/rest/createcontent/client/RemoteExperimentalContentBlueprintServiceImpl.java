/*
 * Client that sends blueprint requests to the experimental REST API under cc/content, relying on
 * the base remote service for authenticated resources, expansion handling and asynchronous POSTs.
 * Both operations start from newContentWebResource, add the requested expansions and post the
 * given object, returning a Promise of the typed response.
 */
package it.rest.createcontent.client;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.confluence.api.service.content.ContentBlueprintService;
import com.atlassian.confluence.rest.client.AbstractRemoteService;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;
import com.atlassian.util.concurrent.Promise;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.sun.jersey.api.client.WebResource;

/**
 * Implementation of the remote experimental Content Blueprint Instance Service,
 * calling the experimental REST path.
 */
public class RemoteExperimentalContentBlueprintServiceImpl extends AbstractRemoteService<ContentBlueprintService>
        implements RemoteExperimentalContentBlueprintService
{
    public RemoteExperimentalContentBlueprintServiceImpl(final AuthenticatedWebResourceProvider authenticatedWebResourceProvider,
            final ListeningExecutorService executor)
    {
        super(authenticatedWebResourceProvider, executor);
    }

    @Override
    public Promise<ContentBlueprintInstance> createInstance(ContentBlueprintInstance instance, Expansion... expansions)
    {
        // Path is <experimental REST base>/cc/content/blueprint/<serialised blueprint
        // id>/instance; the id comes from the instance's spec, so the spec must carry a blueprint
        // id.
        WebResource resource = newContentWebResource().path("blueprint")
                                              .path(instance.getContentBlueprintSpec().getBlueprintId().serialise())
                                              .path("instance");
        resource = addExpansions(resource, expansions);
        return postFuture(resource, ContentBlueprintInstance.class, instance);
    }

    /**
     * Common root for both operations: the experimental REST resource with "cc" and then "content"
     * appended.
     */
    public WebResource newContentWebResource()
    {
        return newExperimentalRestWebResource().path("cc").path("content");
    }

    @Override
    public Promise<Content> publishInstance(Content instance, Expansion... expansions)
    {
        // The draft is POSTed to <experimental REST base>/cc/content/blueprint/instance/<content id>,
        // and the published content is read back.
        WebResource resource = newContentWebResource().path("blueprint")
                                              .path("instance")
                                              .path(String.valueOf(instance.getId().asLong()));
        // The content id goes into the path, so the content must already have an id, as a created
        // draft does.
        resource = addExpansions(resource, expansions);
        return postFuture(resource, Content.class, instance);
    }

}
