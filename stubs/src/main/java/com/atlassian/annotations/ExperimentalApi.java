// Stand-in for the annotations library: marks an API that may still change.
package com.atlassian.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) public @interface ExperimentalApi {}
