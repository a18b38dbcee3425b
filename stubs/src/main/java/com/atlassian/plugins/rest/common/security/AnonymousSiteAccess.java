// Stand-in for the REST library's annotation: a resource method that anonymous users may call.
package com.atlassian.plugins.rest.common.security;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.METHOD, ElementType.TYPE}) public @interface AnonymousSiteAccess {}
