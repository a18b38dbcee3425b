// Stand-in for the wiki server's create-content plugin type.
package com.atlassian.confluence.plugins.createcontent.api.events;

import com.atlassian.confluence.event.events.ConfluenceEvent;

/** Published when a page is created from a blueprint. */
public class BlueprintPageCreateEvent extends ConfluenceEvent {
    public BlueprintPageCreateEvent(Object source) {
        super(source);
    }
}
