package retrofit.callbacks;

import retrofit2.Callback;
import retrofit2.DefaultCallAdapterFactory$ExecutorCallbackCall$1;

/**
 * Notifies of failures during the lifecycle of a {@link retrofit2.Call} via the
 * {@link Callback#onFailure(retrofit2.Call, Throwable)} method.
 *
 * @param <T> The response type.
 */
public final class FailureNotifier<T> implements Runnable {

    /**
     * The callback wrapper whose enclosing call is reported to the callback.
     */
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call;
    /**
     * The callback implementation.
     */
    public final Callback<T> callback;
    /**
     * The failure details.
     */
    public final Throwable failure;

    /**
     * Instantiates a new notifier for errors during the {@code call} response lifecycle.
     *
     * @param call    The callback wrapper of the call.
     * @param cb      The callback to notify.
     * @param failure The error.
     */
    public FailureNotifier(
            final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call, final Callback<T> cb,
            final Throwable failure) {
        // Nothing is checked here. A null callback or call fails only when run() is called.
        this.call = call;
        this.callback = cb;
        this.failure = failure;
    }

    @Override
    public final void run() {
        final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call = this.call;
        final Callback<T> callback = this.callback;
        final Throwable failure = this.failure;
        // Reports the enclosing call (this$0), not the wrapper. The callback gets the Call it was
        // enqueued on.
        callback.onFailure(call.this$0, failure);
    }
}
