package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.rpc.ConfluenceRpc;

/** Blueprint administration, as the user logged in to the rpc. */
public class BlueprintsAdminRestHelper
{
    private final ConfluenceRpc rpc;

    public BlueprintsAdminRestHelper(ConfluenceRpc rpc)
    {
        this.rpc = rpc;
    }

    /** Makes the blueprint tables re-read the installed plugins' blueprint modules. */
    public void refreshAoTables()
    {
        TemporaryRestHelper.doPost(rpc.baseResourceProvider.newRestWebResource().path("create-dialog/1.0/admin/refresh-blueprints"),
                null, null);
    }
}
