package retrofit.callbacks;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Notifies of failures during the lifecycle of a {@link retrofit2.Call} via the
 * {@link Callback#onFailure(retrofit2.Call, Throwable)} method.
 *
 * @param <T> The response type.
 */
public final class FailureNotifier<T> implements Runnable {

    /**
     * The call reported to the callback.
     */
    public final Call<T> call;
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
     * @param call    The call.
     * @param cb      The callback to notify.
     * @param failure The error.
     */
    public FailureNotifier(
            final Call<T> call, final Callback<T> cb,
            final Throwable failure) {
        // Nothing is checked here. A null callback or call fails only when run() is called.
        this.call = call;
        this.callback = cb;
        this.failure = failure;
    }

    @Override
    public final void run() {
        final Call<T> call = this.call;
        final Callback<T> callback = this.callback;
        final Throwable failure = this.failure;
        // The callback gets the Call it was
        // enqueued on.
        callback.onFailure(call, failure);
    }
}
