// Stand-in for the wiki server's test framework.
package com.atlassian.confluence.test.stateless;

import org.junit.runners.model.InitializationError;

/** The stateless runner for test classes that drive the host over REST alone. */
public class ConfluenceStatelessRestTestRunner extends ConfluenceStatelessTestRunner {
    public ConfluenceStatelessRestTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
