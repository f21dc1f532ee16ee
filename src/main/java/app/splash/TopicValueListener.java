/*
 * Logs the success of a subscription to a clock-chosen topic, rebuilding the topic name from index
 * and value, so index 0 with value 6 logs 'type1_6'; indices other than 0 and 1 reach throw null,
 * which raises a NullPointerException.
 */
package app.splash;

import app.logging.Logger;

import com.google.android.gms.tasks.OnSuccessListener;

public final class TopicValueListener<TResult> implements OnSuccessListener {
    // 0: 'type1_' topic, 1: 'type2_' topic
    public final int index;
    public final long topicValue;

    public TopicValueListener(int index, long topicValue) {
        this.index = index;
        this.topicValue = topicValue;
    }

    @Override
    public final void onSuccess(Object result) {
        int which = this.index;
        if (which == 0) {
            Logger.info("SplashPresenter", "Successfully subscribed to topic 'type1_" + this.topicValue + '\'', null, null);
        } else if (which == 1) {
            Logger.info("SplashPresenter", "Successfully subscribed to topic 'type2_" + this.topicValue + '\'', null, null);
        } else {
            throw null;
        }
    }
}
