/*
 * Logs the success of a Firebase topic subscription, with the message chosen by index; the two
 * shared instances cover the 'all' topic and the version topic, and the task result is ignored.
 */
package app.splash;

import app.logging.Logger;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SubscribeResultListener<TResult> implements OnSuccessListener {
    public static final SubscribeResultListener ALL_TOPIC_LISTENER = new SubscribeResultListener<>(0);
    public static final SubscribeResultListener VERSION_TOPIC_LISTENER = new SubscribeResultListener<>(1);

    // 0: topic 'all', 1: topic 'v100000999'
    public final int index;

    public SubscribeResultListener(int index) {
        this.index = index;
    }

    @Override
    public final void onSuccess(Object result) {
        int which = this.index;
        if (which == 0) {
            Logger.info("SplashPresenter", "Successfully subscribed to topic 'all'", null, null);
        } else if (which == 1) {
            Logger.info("SplashPresenter", "Successfully subscribed to topic 'v100000999'", null, null);
        } else {
            // Only indices 0 and 1 are valid; any other value reaches throw null, which raises a
            // NullPointerException.
            throw null;
        }
    }
}
