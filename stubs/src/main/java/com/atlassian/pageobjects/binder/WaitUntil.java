// Stand-in for the page-objects library: marks a method that binding runs once the fields are injected.
package com.atlassian.pageobjects.binder;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) public @interface WaitUntil {}
