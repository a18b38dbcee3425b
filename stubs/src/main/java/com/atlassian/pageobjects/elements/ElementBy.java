// Stand-in for the page-objects library: marks a PageElement field that binding fills, by class name or CSS selector.
package com.atlassian.pageobjects.elements;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) public @interface ElementBy { String className() default ""; String cssSelector() default ""; }
