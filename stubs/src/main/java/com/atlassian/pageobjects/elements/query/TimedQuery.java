// Stand-in for the page-objects library: a query that a Poller evaluates again until it matches.
package com.atlassian.pageobjects.elements.query;

public interface TimedQuery<T> {
    T now();
}
