package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.it.AcceptanceTestHelper;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import org.junit.Before;

/**
 * Base of the REST acceptance tests: each test starts from the host's base state, with the rpc
 * and the host's base url at hand. Subclasses override setUp and call it first.
 */
public abstract class AbstractRestTest
{
    protected AcceptanceTestHelper testHelper;
    protected ConfluenceRpc rpc;
    protected String baseUrl;

    @Before
    public void setUp() throws Exception
    {
        testHelper = new AcceptanceTestHelper();
        testHelper.setUp();
        rpc = testHelper.getRpc();
        baseUrl = testHelper.getBaseUrl();
    }
}
