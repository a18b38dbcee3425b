// Stand-in for the page-objects library: a query of a boolean.
package com.atlassian.pageobjects.elements.query;

public interface TimedCondition extends TimedQuery<Boolean> {
}
