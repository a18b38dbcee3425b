// Stand-in for the wiki server's test framework: marks a test class that is exported to other products.
package com.atlassian.confluence.util.test.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE) public @interface ExportedTestClass {}
