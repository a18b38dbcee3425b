// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.rpc.api;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.test.api.model.person.UserWithDetails;
import com.atlassian.confluence.test.rpc.api.permissions.PermissionsRpc;

import standin.host.State;

/** The remote-procedure calls of a site administrator, acting on the host's state. */
public class ConfluenceRpcSession {
    private final State state;

    public ConfluenceRpcSession(State state) {
        this.state = state;
    }

    public FunctestRpc getFunctestComponent() {
        return new FunctestRpc(state);
    }

    public PermissionsRpc getPermissionsComponent() {
        return new PermissionsRpc(state);
    }

    public SystemRpc getSystemComponent() {
        return new SystemRpc();
    }

    public PluginRpc getPluginComponent() {
        return new PluginRpc();
    }

    /** A user template in the space, or a global one when the space is null; answers its id. */
    public long createTemplate(String name, String content, Space space) {
        synchronized (state) {
            State.TemplateRec template = new State.TemplateRec();
            template.id = state.nextId();
            template.name = name;
            template.content = content;
            template.spaceKey = space == null ? null : space.getKey();
            state.templates.put(template.id, template);
            return template.id;
        }
    }

    /** Only reached by a test marked @Ignore. */
    public Space createPersonalSpace(UserWithDetails user) {
        throw new UnsupportedOperationException();
    }
}
