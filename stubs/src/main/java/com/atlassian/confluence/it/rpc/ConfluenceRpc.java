// Stand-in for the wiki server's acceptance-test library.
package com.atlassian.confluence.it.rpc;

import com.atlassian.confluence.it.DarkFeaturesHelper;
import com.atlassian.confluence.it.GlobalPermission;
import com.atlassian.confluence.it.Label;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.SpacePermission;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;
import com.atlassian.confluence.test.plugin.DefaultPluginHelper;
import com.atlassian.confluence.test.plugin.PluginHelper;

import java.util.List;
import java.util.stream.Collectors;

import standin.host.Host;
import standin.host.State;

/** The remote-procedure calls of the acceptance tests, acting on the host's state as the user who logged in. */
public class ConfluenceRpc {
    private final Host host;
    private final State state;
    /** Carries the user who logged in last to the REST clients made on it. */
    public final AuthenticatedWebResourceProvider baseResourceProvider;
    public final AdminRpc admin;

    public ConfluenceRpc(Host host) {
        this.host = host;
        this.state = host.state;
        this.baseResourceProvider = new AuthenticatedWebResourceProvider(host.baseUrl);
        this.admin = new AdminRpc();
    }

    public void logIn(User user) {
        if (state.authenticate(user.getUsername(), user.getPassword()) == null) {
            throw new IllegalStateException("Cannot log in as " + user.getUsername());
        }
        baseResourceProvider.setAuthContext(user.getUsername(), user.getPassword().toCharArray());
    }

    public void grantPermission(SpacePermission permission, Space space, User user) {
        state.grantSpacePermission(space.getKey(), user.getUsername() == null ? State.ANONYMOUS : user.getUsername(), permission.getValue());
    }

    public void grantAnonymousPermission(SpacePermission permission, Space space) {
        grantPermission(permission, space, User.ANONYMOUS);
    }

    public void revokePermission(GlobalPermission permission, User user) {
        state.user(user.getUsername()).globalPerms.remove(permission.getValue());
    }

    public void grantAnonymousUsePermission() {
        admin.permissions.enableAnonymousUseConfluence();
    }

    public void enableAnonymousAccess() {
        admin.permissions.enableAnonymousUseConfluence();
    }

    /**
     * The two nulls do no harm only because this stub's DefaultPluginHelper ignores its clients.
     */
    public PluginHelper getPluginHelper() {
        return new DefaultPluginHelper(null, null);
    }

    public DarkFeaturesHelper getDarkFeaturesHelper() {
        return admin.darkFeature;
    }

    public boolean isDarkFeatureEnabled(String feature) {
        return admin.darkFeature.isSiteFeatureEnabled(feature);
    }

    public String getConfiguredBaseUrl() {
        return host.baseUrl;
    }

    public List<Label> getLabels(long contentId) {
        synchronized (state) {
            return state.content(contentId).labels.stream().map(Label::new).collect(Collectors.toList());
        }
    }

    /** Whether the user has an editor draft of that page id and type in the space. */
    public boolean doesDraftExist(String pageId, String owner, String type, String spaceKey) {
        synchronized (state) {
            return state.drafts.stream().anyMatch(draft -> draft.pageId.equals(pageId) && draft.owner.equals(owner)
                                                           && draft.type.equals(type) && draft.spaceKey.equals(spaceKey));
        }
    }

    public class AdminRpc {
        public final PermissionsAdminRpc permissions = new PermissionsAdminRpc();
        public final DarkFeaturesHelper darkFeature = new DarkFeaturesHelper(state);
    }

    public class PermissionsAdminRpc {
        public void enableAnonymousUseConfluence() {
            setAnonymousUse(true);
        }

        public void disableAnonymousUseConfluence() {
            setAnonymousUse(false);
        }

        public void enableUnlicensedAuthenticatedUseConfluence() {
            setUnlicensedAuthenticatedUse(true);
        }

        public void disableUnlicensedAuthenticatedUseConfluence() {
            setUnlicensedAuthenticatedUse(false);
        }

        private void setAnonymousUse(boolean on) {
            state.anonymousUse = on;
        }

        private void setUnlicensedAuthenticatedUse(boolean on) {
            state.unlicensedAuthenticatedUse = on;
        }
    }
}
