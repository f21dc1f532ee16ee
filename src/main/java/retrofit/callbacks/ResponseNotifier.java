package retrofit.callbacks;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Delivers a response via the
 * {@link retrofit2.Callback#onResponse(retrofit2.Call, Response)} method if the call has not
 * been canceled, or {@link Callback#onFailure(retrofit2.Call, Throwable)} otherwise.
 *
 * @param <T> The response type.
 */
public final class ResponseNotifier<T> implements Runnable {

    /**
     * The call reported to the callback.
     */
    public final Call<T> call;
    /**
     * The callback implementation.
     */
    public final Callback<T> callback;
    /**
     * The response.
     */
    public final Response<T> response;

    /**
     * Instantiates a new response notifier.
     *
     * @param call     The call.
     * @param cb       The callback to notify.
     * @param response The response.
     */
    public ResponseNotifier(
            final Call<T> call, final Callback<T> cb,
            final Response<T> response) {
        this.call = call;
        this.callback = cb;
        this.response = response;
    }

    /**
     * Passes the response to the callback, or a cancellation failure if the delegate call
     * has been canceled.
     */
    @Override
    public final void run() {
        final Call<T> call = this.call;
        final Callback<T> callback = this.callback;
        final Response<T> response = this.response;
        // Cancellation is checked when this runs, not when the response arrived. A cancel in
        // between turns a received response into an IOException failure, and the response is
        // discarded.
        if (call.isCanceled()) {
            // Cancellation is reported as an IOException.
            callback.onFailure(call, new IOException("Canceled"));
        } else {
            callback.onResponse(call, response);
        }
    }

}
