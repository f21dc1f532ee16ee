package app.splash;

import f.e.b.b.n.e;

/**
 * Success callback for the clock-chosen topics; topicValue is kept only to name the topic in the
 * log.
 */
public final class TopicValueListener<TResult> implements e {
    // 0: 'type1_' topic, 1: 'type2_' topic
    public final int index;
    public final long topicValue;

    public TopicValueListener(int index, long topicValue) {
        this.index = index;
        this.topicValue = topicValue;
    }

    @Override
    public final void e(Object result) {
        int which = this.index;
        if (which == 0) {
            Void unused = (Void) result;
            o.a.a.b.c(o.a.a.b.e_3, "SplashPresenter", "Successfully subscribed to topic 'type1_" + this.topicValue + '\'', null, null, 12);
        } else if (which == 1) {
            Void unused = (Void) result;
            o.a.a.b.c(o.a.a.b.e_3, "SplashPresenter", "Successfully subscribed to topic 'type2_" + this.topicValue + '\'', null, null, 12);
        } else {
            // Any index other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }
}
