// Stand-in for the page-objects library: only the members that this project's code calls.
package com.atlassian.pageobjects;

/** A page that the tested product visits at its url under the host's base url. */
public interface Page
{
    String getUrl();
}
