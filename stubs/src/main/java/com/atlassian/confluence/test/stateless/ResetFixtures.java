// Stand-in for the wiki server's test framework: the fixtures, by field name, that are made anew before a test.
package com.atlassian.confluence.test.stateless;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) public @interface ResetFixtures { String[] value(); }
