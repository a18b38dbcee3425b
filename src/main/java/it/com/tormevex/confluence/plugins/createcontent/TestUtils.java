/*
 * Resolves a classpath resource to a File, failing when the class loader does not find it.
 */
package it.com.tormevex.confluence.plugins.createcontent;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class TestUtils
{
    /** The file of a classpath resource. */
    public static File getTestResource(String path) throws URISyntaxException
    {
        URL url = TestUtils.class.getClassLoader().getResource(path);
        if (url == null)
        {
            throw new IllegalArgumentException("No test resource: " + path);
        }
        // File only accepts a file URI, so a resource packed inside a jar fails here.
        return new File(url.toURI());
    }
}
