// Stand-in for the functional library's optional value.
package com.atlassian.fugue;

public final class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> option(T value) {
        return new Option<>(value);
    }

    public T getOrNull() {
        return value;
    }
}
