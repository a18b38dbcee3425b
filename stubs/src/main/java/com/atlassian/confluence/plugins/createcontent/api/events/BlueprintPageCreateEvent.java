// Stand-in for the wiki server's create-content plugin type: only the members that this project's code calls.
package com.atlassian.confluence.plugins.createcontent.api.events;

import com.atlassian.confluence.event.events.ConfluenceEvent;

/** Published when a page is created from a blueprint. */
public class BlueprintPageCreateEvent extends ConfluenceEvent {
    public BlueprintPageCreateEvent(Object source) {
        super(source);
    }
}
