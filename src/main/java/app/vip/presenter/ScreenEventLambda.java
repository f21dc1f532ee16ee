package app.vip.presenter;

/**
 * Attaches Screen and Event fields to the "Submitting Event" log entry.
 */
public final class ScreenEventLambda extends q.m.c.i_2 implements q.m.b.l_2<o.a.a.b.b_2, q.g> {
    public final String $event;
    public final String $screenName;

    public ScreenEventLambda(String screenName, String event) {
        super(1);
        this.$screenName = screenName;
        this.$event = event;
    }

    @Override // q.m.b.l_2
    public q.g invoke(o.a.a.b.b_2 receiver) {
        q.m.c.h.e(receiver, "$receiver");
        receiver.a("Screen", this.$screenName);
        receiver.a("Event", this.$event);
        return q.g.a;
    }
}
