// Stand-in for the concurrency library's promise.
package com.atlassian.util.concurrent;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.UncheckedExecutionException;

public interface Promise<T> extends ListenableFuture<T> {
    /** Blocks until the value is there, and throws the failure unchecked. */
    T claim();

    /**
     * In the library, this factory is Promises.forListenableFuture, and its promises also offer
     * callbacks and mapping; this stub offers only claim.
     */
    static <T> Promise<T> forListenableFuture(ListenableFuture<T> future) {
        class Wrapped extends ForwardingListenableFuture.SimpleForwardingListenableFuture<T> implements Promise<T> {
            Wrapped() {
                super(future);
            }

            @Override
            public T claim() {
                try {
                    return Futures.getUnchecked(delegate());
                } catch (UncheckedExecutionException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : e;
                }
            }
        }
        return new Wrapped();
    }
}
