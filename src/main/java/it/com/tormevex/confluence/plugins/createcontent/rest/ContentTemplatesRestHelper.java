/*
 * Fetches one content template ref by its UUID and reads the JSON answer as a ContentTemplateRef.
 */
package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;

import java.util.UUID;

public class ContentTemplatesRestHelper
{
    private final String baseUrl;

    public ContentTemplatesRestHelper(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    /** The template ref, as the user; a null user is anonymous. */
    public ContentTemplateRef get(User user, UUID id)
    {
        // The UUID's hyphenated toString form is the last path segment. A refused call throws from
        // TemporaryRestHelper instead of returning.
        return TemporaryRestHelper.doGet(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/templatesRefs/" + id, user),
                ContentTemplateRef.class);
    }
}
