/*
 * Describes an asynchronous task that reports to a callback and can be cancelled.
 */
package juno.concurrent;

public interface Call<T> {
    void execute(Callback<T> callback);
    boolean isDone();
    boolean isCancelled();
    boolean cancel(boolean mayInterruptIfRunning);
}
