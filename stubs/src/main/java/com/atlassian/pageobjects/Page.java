// Stand-in for the page-objects library.
package com.atlassian.pageobjects;

/** A page that the tested product visits at its url under the host's base url. */
public interface Page {
    String getUrl();
}
