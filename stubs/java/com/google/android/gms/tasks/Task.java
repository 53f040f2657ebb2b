// Stand-in for Google sign-in (not Google Play services): a finished task, its result or its failure.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    @SuppressWarnings("unchecked")
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (failure != null && type.isInstance(failure)) {
            throw (X) failure;
        }
        if (failure != null) {
            throw new IllegalStateException(failure);
        }
        return result;
    }
}
