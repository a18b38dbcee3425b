// Stand-in for the event library's annotation: marks a method that receives published events.
package com.atlassian.event.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) public @interface EventListener {}
