// Stand-in for the page-objects library: finds elements in the whole page.
package com.atlassian.pageobjects.elements;

public class GlobalElementFinder {
}
