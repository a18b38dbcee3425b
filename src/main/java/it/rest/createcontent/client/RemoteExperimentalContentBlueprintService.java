package it.rest.createcontent.client;

import com.atlassian.annotations.ExperimentalApi;
import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.util.concurrent.Promise;

/**
 * Experimental remote client for creating content from a given blueprint
 */
@ExperimentalApi
public interface RemoteExperimentalContentBlueprintService
{
    /**
     * Publishes the given content.
     *
     * @param instance the content to publish
     * @return the published content
     */
    Promise<Content> publishInstance(Content instance,Expansion... expansions);

    /**
     * Given a content blueprint instance, generate the content from it.
     * NOTE: this method can return either a Draft or a Page depending on what ContentStatus is supplied in the content.
     *
     * @param instance the blueprint instance to create
     * @return the created instance
     */
    Promise<ContentBlueprintInstance> createInstance(ContentBlueprintInstance instance,Expansion... expansions);

}
