// Stand-in for the wiki server's draft type.
package com.atlassian.confluence.pages;

public class Draft {
    /** The page id that a draft of a page not yet created carries. */
    public static final String NEW = "NEW";
}
