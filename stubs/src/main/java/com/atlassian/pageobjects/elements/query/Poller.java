// Stand-in for the page-objects library.
package com.atlassian.pageobjects.elements.query;

import java.util.concurrent.locks.LockSupport;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.openqa.selenium.WebDriverException;

/** Evaluates a query every 100 ms until it matches, and fails with an AssertionError after 15 s. */
public class Poller {
    public static void waitUntilTrue(TimedCondition condition) {
        waitUntilTrue("Condition did not become true", condition);
    }

    public static void waitUntilTrue(String message, TimedCondition condition) {
        waitUntil(message, condition, Matchers.is(true));
    }

    public static void waitUntilFalse(TimedCondition condition) {
        waitUntilFalse("Condition did not become false", condition);
    }

    public static void waitUntilFalse(String message, TimedCondition condition) {
        waitUntil(message, condition, Matchers.is(false));
    }

    public static <T> void waitUntil(TimedQuery<T> query, Matcher<? super T> matcher) {
        waitUntil("Query did not match", query, matcher);
    }

    public static <T> void waitUntil(String message, TimedQuery<T> query, Matcher<? super T> matcher) {
        // The timeout is fixed at 15 s here, whereas the library's Poller takes the timeout and
        // polling interval from the query.
        long end = System.currentTimeMillis() + 15000;
        T value = null;
        do {
            try {
                value = query.now();
                if (matcher.matches(value)) {
                    return;
                }
            } catch (WebDriverException e) {
                value = null;
            }
            LockSupport.parkNanos(100_000_000);
        }
        while (System.currentTimeMillis() < end);
        throw new AssertionError(message + ": expected " + matcher + " but was " + value);
    }
}
